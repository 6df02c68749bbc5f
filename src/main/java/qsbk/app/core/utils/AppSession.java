/*
 * Process-wide singleton holding the Application context, the user-info provider and a living
 * flag, plus static helpers. init must run before anything that needs the context
 * (cancelNotification, DeviceUtils, NetworkUtils); until then the context is null. One shared Gson
 * instance backs fromJson, which Response uses.
 */
package qsbk.app.core.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;

/**
 * The app session (context, user-info provider, state) and small app helpers.
 */
public class AppSession {
    private static final AppSession INSTANCE = new AppSession();
    private static final Gson GSON = new Gson();
    /**
     * -1 means no tap accepted yet; init resets it.
     */
    private static long sLastClickTime = -1;

    private Application mApp;
    private UserInfoProvider mUserInfoProvider;
    private boolean mLiving;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    // Called first by the Application's onCreate.
    public void init(Application app) {
        mApp = app;
        sLastClickTime = -1;
    }

    public Context getAppContext() {
        return mApp;
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    // Whether the process must be killed on exit; nothing in this app asks for that.
    public boolean isRestart() {
        return false;
    }

    public void setLiving(boolean living) {
        mLiving = living;
    }

    public void cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    // A second tap within 500 ms of the last accepted one.
    public static synchronized boolean isFastDoubleClick() {
        // For example, a tap at 1000 ms is accepted. A tap at 1300 ms has delta 300 and is
        // rejected without moving the mark, and a tap at 1600 ms has delta 600 and becomes the new
        // mark. A negative delta counts as a fresh tap. The method is synchronized so callers
        // share one mark.
        long now = SystemClock.elapsedRealtime();
        long delta = now - sLastClickTime;
        if (sLastClickTime >= 0 && delta >= 0 && delta < 500) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void showDialogFragment(FragmentActivity activity, SimpleDialog.Builder builder) {
        // A null or finishing activity shows nothing. Every dialog uses the same tag, "dialog".
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), "dialog");
    }

    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Only a SimpleItemAnimator can turn off change animations, which stops the cross-fade on
        // notifyItemChanged; other animators are left as they are.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    // Null on bad input.
    public static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            // Any Gson parse or type error gives null, so callers must check for null.
            return GSON.fromJson(json, type.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
