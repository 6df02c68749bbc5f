/*
 * Shows short or long toasts on the app context from AppSession, from a string resource id or from
 * text.
 */
package qsbk.app.core.utils;

import android.widget.Toast;

/**
 * Toasts.
 */
public class ToastUtils {

    public static void Short(int resId) {
        Short(AppSession.getInstance().getAppContext().getString(resId));
    }

    public static void Short(String text) {
        Toast.makeText(AppSession.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void Long(int resId) {
        // Toast resolves the resource id here itself, while Short(int) resolves it first and
        // passes on the text.
        Toast.makeText(AppSession.getInstance().getAppContext(), resId, Toast.LENGTH_LONG).show();
    }
}
