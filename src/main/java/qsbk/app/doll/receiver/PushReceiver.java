/*
 * Handles broadcasts from a second push service, dispatching by action. Messages go to
 * PushHelper.processPush and notification clicks go to processPushClicked. A command result
 * carrying an ADDITION extra is stored as the new push token and bound for the device, the same
 * way MiPushReceiver handles a successful register.
 */
package qsbk.app.doll.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.e(TAG, "push msg received " + action);
        if (action.equals("com.ixintui.action.MESSAGE")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            String extras = intent.getStringExtra("com.ixintui.ADDITION");
            LogUtils.d(TAG, "message received, msg is: " + msg + "extra: " + extras);
            PushHelper.processPush(context, msg, extras);
        } else if (action.equals("com.ixintui.action.RESULT")) {
            String command = intent.getStringExtra("com.ixintui.COMMAND");
            // A nonzero code is only logged. The token handling below runs whenever ADDITION is
            // present, whatever the code.
            if (intent.getIntExtra("com.ixintui.CODE", 0) != 0) {
                String error = intent.getStringExtra("com.ixintui.ERROR");
                LogUtils.d(TAG, "command is: " + command + " result error: " + error);
            } else {
                LogUtils.d(TAG, "command is: " + command + " result OK");
            }
            String extra = intent.getStringExtra("com.ixintui.ADDITION");
            if (extra != null) {
                LogUtils.d(TAG, "result extra: " + extra);
                // Overwrites any pushName and pushToken saved by the other service, and clears
                // pushUserBind so the user binding is redone for this token.
                PreferenceUtils.instance().putString("pushName", "ixintui");
                PreferenceUtils.instance().putString("pushToken", extra);
                PreferenceUtils.instance().putString("pushUserBind", "");
                PushHelper.toBindPush(extra);
            }
        } else if (action.equals("com.ixintui.action.notification.CLICK")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            LogUtils.d(TAG, "notification click received, msg is: " + msg);
            PushHelper.processPushClicked(context, msg);
        }
    }
}
