// Stand-in for Bugly's upgrade SDK (not served by any registry): its own upgrade check has no service here,
// so the app's own version check (DollUtils.checkVersionUpdate) is the one that offers updates.
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
