// Stand-in for the Xiaomi push SDK (not served by any registry): the receiver of the push service's broadcasts.
// The intent's extras carry the content: "command" (+ "command_arguments", "result_code") for a command
// result, else "content" (+ "topic", "alias", "pass_through" 1) for a message; a notification message that
// comes as RECEIVE_MESSAGE is the user's tap on it, as MESSAGE_ARRIVED its arrival.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            MiPushCommandMessage command = new MiPushCommandMessage();
            command.command = intent.getStringExtra("command");
            command.commandArguments = intent.getStringArrayListExtra("command_arguments");
            command.resultCode = intent.getLongExtra("result_code", 0L);
            onCommandResult(context, command);
            if ("register".equals(command.command)) {
                onReceiveRegisterResult(context, command);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage();
        message.content = intent.getStringExtra("content");
        message.topic = intent.getStringExtra("topic");
        message.alias = intent.getStringExtra("alias");
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (intent.getIntExtra("pass_through", 0) == 1) {
            onReceivePassThroughMessage(context, message);
        } else {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
