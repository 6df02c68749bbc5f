// Stand-in for Bugly's upgrade SDK: the registry serves it (com.tencent.bugly:crashreport_upgrade), but in this
// host Bugly.init fails, and Beta.checkUpgrade throws without it; its own upgrade check has no service here, so the
// app's own version check (DollUtils.checkVersionUpdate) is the one that offers updates.
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
