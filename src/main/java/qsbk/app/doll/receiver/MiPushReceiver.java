/*
 * Receives push SDK callbacks and hands message content from pass-through and clicked
 * notifications to PushHelper for display or navigation. A successful register command stores the
 * registration ID as the push token and asks PushHelper to bind it with the server. Apart from
 * mRegId, which is read right after it is set, the m-prefixed fields only record the latest
 * content, topic, alias and accept-time values; nothing in this class reads them.
 */
package qsbk.app.doll.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;

public class MiPushReceiver extends PushMessageReceiver {
    private long mResultCode = -1;
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mCommand;
    private String mReason;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.e("push", "onReceivePassThroughMessage: " + mMessage);
        // Topic wins over alias: the alias is recorded only when the message carries no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // extras is passed as null, and processPush doesn't read that argument.
        PushHelper.processPush(context, mMessage, null);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.d("push", "onNotificationMessageClicked: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        PushHelper.processPushClicked(context, mMessage);
    }

    /**
     * A displayed notification's arrival is only logged and recorded. Unlike the pass-through
     * path, it isn't passed to PushHelper.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtils.d("push", "onNotificationMessageArrived: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are optional. The first and second are read only when the list is long enough,
        // and are null otherwise.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        LogUtils.d("push", "onCommandResult: " + command + " - " + cmdArg1);
        if ("register".equals(command)) {
            // Result code 0 marks success. A failed command leaves all stored state unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Saves the service name and token, and clears pushUserBind so toBindPushIfNot
                // treats the user binding as missing for this new token.
                PreferenceUtils.instance().putString("pushName", "mipush");
                PreferenceUtils.instance().putString("pushToken", mRegId);
                PreferenceUtils.instance().putString("pushUserBind", "");
                // Binds the device only, since this overload passes pushUserBind as false.
                PushHelper.toBindPush(mRegId);
            }
        } else {
            if ("set-alias".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mAlias = cmdArg1;
                }
            } else if ("unset-alias".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mAlias = cmdArg1;
                }
            } else if ("subscribe-topic".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mTopic = cmdArg1;
                }
            } else if ("unsubscibe-topic".equals(command)) {
                if (message.getResultCode() == 0L) {
                    mTopic = cmdArg1;
                }
            } else if ("accept-time".equals(command)) {
                // Sets both ends of the window from the two arguments, and either one may be null.
                if (message.getResultCode() == 0L) {
                    mStartTime = cmdArg1;
                    mEndTime = cmdArg2;
                }
            }
        }
    }

    /**
     * Records the registration ID only. Token storage and server binding happen in
     * onCommandResult.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        LogUtils.d("push", "onReceiveRegisterResult: " + command + " - " + cmdArg1);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

}
