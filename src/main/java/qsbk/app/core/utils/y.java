package qsbk.app.core.utils;

import android.widget.Toast;

/**
 * Toasts.
 */
public class y {

    public static void Short(int resId) {
        Short(b.getInstance().getAppContext().getString(resId));
    }

    public static void Short(String text) {
        Toast.makeText(b.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void Long(int resId) {
        Toast.makeText(b.getInstance().getAppContext(), resId, Toast.LENGTH_LONG).show();
    }
}
