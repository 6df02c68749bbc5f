/*
 * Builds and posts the app's notifications through one lazily created shared instance. A call with
 * a progress from 0 to 100 posts the ongoing update bar. Any other call posts a tappable message
 * whose click broadcast carries a JSON payload of type, message and extra. Each notification kind
 * has a fixed id, so a new notification of the same kind replaces the one already shown. On
 * Android 8.0 and later every post first makes sure the single app channel exists.
 */
package qsbk.app.doll.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.doll.AppController;
import qsbk.app.doll.R;
import qsbk.app.doll.receiver.PushReceiver;

/**
 * The app's notifications. A tap on a message goes to PushReceiver as a notification click, which hands it
 * to PushHelper.processPushClicked.
 */
public class NotificationHelper {
    /**
     * The single channel that every notification is posted to on API 26 and later.
     */
    private static final String CHANNEL_ID = "doll";
    // UpdateService cancels id 0 when the download ends
    private static final int UPDATE_ID = 0;
    /**
     * The logout notice has its own id, so cancelLogoutNotification removes it without touching
     * other messages.
     */
    private static final int LOGOUT_ID = 1;
    /**
     * All other push messages share this id, so each new one replaces the previous one instead of
     * stacking.
     */
    private static final int MESSAGE_ID = 2;
    private static NotificationHelper sInstance;

    /**
     * Synchronized so that two threads calling this first cannot create two instances.
     */
    public static synchronized NotificationHelper instance() {
        if (sInstance == null) {
            sInstance = new NotificationHelper();
        }
        return sInstance;
    }

    /**
     * Passes progress -1, which selects the tappable message branch instead of the progress bar.
     */
    public void showNotification(Context context, String type, String title, String msg, long time, JSONObject extra) {
        showNotification(context, type, title, msg, -1, time, extra);
    }

    /**
     * A progress of 0 to 100 shows the update's ongoing progress notification.
     */
    public void showNotification(Context context, String type, String title, String msg, int progress, long time, JSONObject extra) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(time);
        // On API 26 and later a notification without a channel is not shown, so the channel is
        // created here before every post.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        int id;
        // Example: progress 40 posts under id 0 with a 40/100 bar that the user cannot swipe away
        // and that has no click action.
        if (progress >= 0) {
            id = UPDATE_ID;
            builder.setProgress(100, progress, false).setOngoing(true);
        } else {
            // Only the type "system_logout" gets LOGOUT_ID; any other type, including null, falls
            // to MESSAGE_ID.
            id = "system_logout".equals(type) ? LOGOUT_ID : MESSAGE_ID;
            // The payload is the same JSON text that PushReceiver reads from the
            // "com.ixintui.MESSAGE" extra, and extra is nested as a string, not as an object.
            JSONObject json = new JSONObject();
            try {
                json.put("type", type);
                json.put("message", msg);
                if (extra != null) {
                    json.put("extra", extra.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The explicit class sends the click broadcast only to PushReceiver, with the action
            // that marks it as a notification click.
            Intent intent = new Intent("com.ixintui.action.notification.CLICK");
            intent.setClass(context, PushReceiver.class);
            intent.putExtra("com.ixintui.MESSAGE", json.toString());
            // The notification id doubles as the request code, so the logout and message
            // PendingIntents stay separate; FLAG_UPDATE_CURRENT swaps in the newest payload for
            // that id.
            builder.setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(id, builder.build());
    }

    /**
     * Uses the application context, so this can be called from code that holds no Context.
     */
    public void cancelLogoutNotification() {
        NotificationManager nm = (NotificationManager) AppController.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(LOGOUT_ID);
    }
}
