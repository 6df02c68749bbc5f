/*
 * Static helpers shared by both push receivers: they bind the current push token with the server
 * and turn push payloads into notifications or activity launches. Binding state lives in
 * preferences. pushToken and pushName hold the latest token and the service that issued it,
 * pushBind holds the token last bound for the device, and pushUserBind holds the token last bound
 * for the logged-in user. toBindPushIfNot compares these to decide whether to bind again, and each
 * successful bind updates the matching key through onBindSuccess.
 */
package qsbk.app.doll.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.net.Response;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.b.NotificationHelper;
import qsbk.app.doll.ui.DialogToLoginActivity;
import qsbk.app.doll.ui.MainActivity;
import qsbk.app.doll.ui.MessageActivity;

public class PushHelper {
    public static final String PUSH = "push";

    public static void toBindPush() {
        toBindPush(PreferenceUtils.instance().getString("pushToken", ""));
    }

    public static void toBindPush(String pushToken) {
        toBindPush(pushToken, false);
    }

    /**
     * Cancels the logout notification first. Pass true to bind the stored token to the logged-in
     * user.
     */
    public static void toBindPush(boolean pushUserBind) {
        NotificationHelper.instance().cancelLogoutNotification();
        toBindPush(PreferenceUtils.instance().getString("pushToken", ""), pushUserBind);
    }

    public static void toBindPush(final String pushToken, final boolean pushUserBind) {
        // A missing or empty token is logged and no request is sent.
        if (TextUtils.isEmpty(pushToken)) {
            LogUtils.e(PUSH, "push token is null");
            return;
        }
        String url;
        // The user endpoint is used only when the user is logged in and pushUserBind is true.
        // Otherwise the device endpoint is used, even if pushUserBind was true.
        if (AccountManager.getInstance().isLogin() && pushUserBind) {
            url = "https://api.service.example/v1/push/user/bind";
        } else {
            url = "https://api.service.example/v1/push/bind";
        }
        HttpRequester.getInstance().post(url, new qsbk.app.core.net.JsonCallback() {
            @Override
            public Map<String, String> getParams() {
                // pushName is read when the request builds its parameters, not when toBindPush was
                // called.
                String pushService = PreferenceUtils.instance().getString("pushName", "");
                Map<String, String> map = new HashMap<String, String>();
                map.put("push_name", pushService);
                map.put("push_token", pushToken);
                return map;
            }

            @Override
            public void onSuccess(Response.Success response) {
                super.onSuccess(response);
                PushHelper.onBindSuccess(pushToken, pushUserBind);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onFailed(int errorCode, String error) {
                // these server errors are treated as an already completed binding
                if (errorCode == -804 || errorCode == -805) {
                    // Any other error code leaves the stored binding unchanged, so a later
                    // toBindPushIfNot call will bind again.
                    PushHelper.onBindSuccess(pushToken, pushUserBind);
                }
            }
        }, "bind_push", true);
    }

    /**
     * Repeats toBindPush's login check, so the token lands in the key that matches the endpoint
     * used, unless the login state changed while the request was in flight.
     */
    public static void onBindSuccess(String pushToken, boolean pushUserBind) {
        if (AccountManager.getInstance().isLogin() && pushUserBind) {
            PreferenceUtils.instance().putString("pushUserBind", pushToken);
        } else {
            PreferenceUtils.instance().putString("pushBind", pushToken);
        }
    }

    public static void toBindPushIfNot() {
        String pushToken = PreferenceUtils.instance().getString("pushToken", "");
        if (TextUtils.isEmpty(pushToken)) {
            LogUtils.e(PUSH, "push token is null");
            return;
        }
        String pushBindToken = PreferenceUtils.instance().getString("pushBind", "");
        String pushBindUserToken = PreferenceUtils.instance().getString("pushUserBind", "");
        boolean isLogin = AccountManager.getInstance().isLogin();

        LogUtils.d(PUSH, "to bind push if not, " +
                "isLogin:" + isLogin +
                ", pushToken:" + pushToken +
                ", pushBindToken: " + pushBindToken +
                ", pushBindUserToken:" + pushBindUserToken);
        // For example, with token "B" and pushBind "A", bindPush is true. If the user is logged in
        // with pushUserBind "B", bindUserPush is false, so toBindPush("B", false) binds the
        // device. When a user binding is due it takes priority even if the device binding is also
        // stale, and each call sends one request.
        boolean bindPush = TextUtils.isEmpty(pushBindToken) || !pushToken.equals(pushBindToken);
        boolean bindUserPush = isLogin && (TextUtils.isEmpty(pushBindUserToken) || !pushToken.equals(pushBindUserToken));
        if (bindPush || bindUserPush) {
            toBindPush(pushToken, bindUserPush);
        }
    }

    /**
     * The payload is a JSON object with optional unread_count, message, type and extra fields,
     * where extra is itself a JSON string parsed into exJson for the notification. The extras
     * argument is not read. Any parse error is logged and the whole push is dropped.
     */
    public static void processPush(Context context, String msg, String extras) {
        try {
            JSONObject json = new JSONObject(msg);
            int unreadCount = json.optInt("unread_count", 0);
            String message = json.optString("message");
            String type = json.optString("type");
            String extraStr = json.optString("extra");
            JSONObject exJson = null;
            if (!TextUtils.isEmpty(extraStr)) {
                exJson = new JSONObject(extraStr);
            }

            // With no message text but, say, unread_count 3, the text is built from the two
            // resource strings placed around the number 3.
            if (TextUtils.isEmpty(message) && unreadCount > 0) {
                message = context.getResources().getString(R.string.msg_notify_you_receive) + unreadCount
                        + context.getResources().getString(R.string.msg_notify_message_count);
            }

            boolean isLogin = qsbk.app.doll.DollUtils.isLogin();
            //未登录时不显示消息
            if (!TextUtils.isEmpty(message) && isLogin) {
                NotificationHelper.instance().showNotification(context, type,
                        context.getResources().getString(R.string.app_name),
                        message, System.currentTimeMillis(), exJson);
            }

            // Logout runs for every system_logout push. Because isLogin was captured before
            // doLogout, the dialog shows only if the user was logged in when the push arrived.
            if ("system_logout".equals(type)) {
                qsbk.app.doll.DollUtils.doLogout();
                //在后台时不拉起弹框
                if (!qsbk.app.doll.DollUtils.isBackground(context) && isLogin) {
                    Intent intent = new Intent(context, DialogToLoginActivity.class);
                    intent.putExtra("message", message);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtils.e(PUSH, "process push failed", e);
        }
    }

    /**
     * Opens MainActivity, or MessageActivity when extra.redirect_type is msgcenter (in any case)
     * and the user is logged in. A payload that fails to parse still opens MainActivity, because
     * redirectType stays null.
     */
    public static void processPushClicked(Context context, String msg) {
        String redirectType = null;
        try {
            JSONObject json = new JSONObject(msg);
            String extra = json.optString("extra");
            if (!TextUtils.isEmpty(extra)) {
                json = new JSONObject(extra);
                redirectType = json.optString("redirect_type");
            }
        } catch (Exception e) {
            LogUtils.e(PUSH, "process push clicked failed", e);
        }
        LogUtils.d(PUSH, "redirectType is " + redirectType);
        Intent intent = new Intent(context, MainActivity.class);
        if ("msgcenter".equalsIgnoreCase(redirectType)) {
            boolean hasLogin = AccountManager.getInstance().isLogin();
            if (hasLogin) {
                LogUtils.d(PUSH, "redirectType is msgcenter, user has login and click");
                intent = new Intent(context, MessageActivity.class);
            } else {
                LogUtils.d(PUSH, "redirectType is msgcenter, user has not login and click");
            }
        }
        // A receiver context has no activity task, so the launch needs FLAG_ACTIVITY_NEW_TASK.
        // setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
