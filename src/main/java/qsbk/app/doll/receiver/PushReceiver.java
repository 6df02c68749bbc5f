package qsbk.app.doll.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qsbk.app.core.utils.l;
import qsbk.app.core.utils.r;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        l.e(TAG, "push msg received " + action);
        // A null action would throw here, since equals is called on it.
        if (action.equals("com.ixintui.action.MESSAGE")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            String extras = intent.getStringExtra("com.ixintui.ADDITION");
            l.d(TAG, "message received, msg is: " + msg + "extra: " + extras);
            PushHelper.processPush(context, msg, extras);
        } else if (action.equals("com.ixintui.action.RESULT")) {
            String command = intent.getStringExtra("com.ixintui.COMMAND");
            if (intent.getIntExtra("com.ixintui.CODE", 0) != 0) {
                String error = intent.getStringExtra("com.ixintui.ERROR");
                l.d(TAG, "command is: " + command + " result error: " + error);
            } else {
                l.d(TAG, "command is: " + command + " result OK");
            }
            // The token arrives as the addition extra; storing it resets the user-bind marker
            // before binding again.
            String extra = intent.getStringExtra("com.ixintui.ADDITION");
            if (extra != null) {
                l.d(TAG, "result extra: " + extra);
                r.instance().putString("pushName", "ixintui");
                r.instance().putString("pushToken", extra);
                r.instance().putString("pushUserBind", "");
                PushHelper.toBindPush(extra);
            }
        } else if (action.equals("com.ixintui.action.notification.CLICK")) {
            String msg = intent.getStringExtra("com.ixintui.MESSAGE");
            l.d(TAG, "notification click received, msg is: " + msg);
            PushHelper.processPushClicked(context, msg);
        }
    }
}
