/*
 * Reads density and width from the system Resources, so no Context is needed.
 */
package qsbk.app.core.utils;

import android.content.res.Resources;

/**
 * Screen sizes.
 */
public class ScreenUtils {

    public static int dp2Px(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, which gives 8 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
