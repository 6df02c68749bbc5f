/*
 * Tests the push receivers against the test server. It covers registering the push token and
 * binding it first to the device and then to the signed-in user, and binding again when the other
 * push service reports the same token. It also covers notifications shown only while a token is
 * stored, sign-out on a system_logout push, where a tapped notification leads, and a toast on a
 * switch from Wi-Fi to mobile data. The tests reach the receivers through broadcasts limited to
 * the app's package, and they read binding state from the pushToken, pushName, pushBind and
 * pushUserBind preferences.
 */
package qsbk.app.doll.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.ui.DialogToLoginActivity;
import qsbk.app.doll.ui.MainActivity;
import qsbk.app.doll.ui.MessageActivity;
import qsbk.app.doll.ui.MobileLoginActivity;
import server.DollServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private DollServer server;
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        server = DollServer.start();
        PreferenceUtils.instance().putString("doll_api_domain", server.getDomain());
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Checks, sleeps 10 ms and idles the main looper, for up to 500 rounds. The closing assert
        // checks the condition once more.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean pref(String key, String value) {
        // A missing key reads as the empty default, which matches no non-empty value.
        return value.equals(PreferenceUtils.instance().getString(key, ""));
    }

    private void send(Intent intent) {
        // Limiting the broadcast to this package reaches only the app's receivers. Idling then
        // runs their onReceive.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRegistersAndBindsTheTokenToDeviceThenSignedInUser() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the push service answers the app's registration at start
        String token = PreferenceUtils.instance().getString("pushToken", "");
        assertTrue(!token.isEmpty() && pref("pushName", "mipush"));
        // pushBind takes the token's value once the server has accepted the device bind.
        await(() -> pref("pushBind", token));
        assertTrue(server.data().getAsJsonObject("push_binds").has(token));

        MobileLoginActivity mobile = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        ((EditText) mobile.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) mobile.findViewById(R.id.et_pwd)).setText("123456");
        mobile.findViewById(R.id.btn_login).performClick();
        // Signing in by phone triggers the user bind, and the server records user 1001 for this
        // token.
        await(() -> pref("pushUserBind", token));
        assertEquals("1001", server.data().getAsJsonObject("push_user_binds").get(token).getAsString());

        // the same token from the other push service: the server's "already bound" answers count as bound
        PreferenceUtils.instance().putString("pushBind", "");
        send(new Intent("com.ixintui.action.RESULT").putExtra("com.ixintui.ADDITION", token));
        // The other service's result switches pushName and clears the user bind, which is redone
        // below.
        assertTrue(pref("pushName", "ixintui") && pref("pushUserBind", ""));
        await(() -> pref("pushBind", token));
        PushHelper.toBindPushIfNot(); // as MainActivity does for the signed-in user
        await(() -> pref("pushUserBind", token));
    }

    private void push(String json) {
        // Delivers the given JSON as the content of a pass-through push message.
        send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("pass_through", 1).putExtra("content", json));
    }

    @Test
    public void pushShowsNotificationOnlyWhenSignedInAndSystemLogoutSignsOut() {
        push("{\"type\":\"msg\",\"message\":\"你有新消息\"}");
        // No token is stored yet, so the message produces no notification.
        assertEquals(0, shadowOf(nm).size());

        AccountManager.getInstance().setToken("token-1001");
        push("{\"type\":\"msg\",\"message\":\"你有新消息\"}");
        assertEquals("你有新消息", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        push("{\"type\":\"system_logout\",\"message\":\"账号在别处登录\"}");
        assertFalse(AccountManager.getInstance().isLogin());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogToLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("账号在别处登录", next.getStringExtra("message"));
    }

    @Test
    public void tapOpensMessageCentreWhenSignedInElseHome() throws Exception {
        AccountManager.getInstance().setToken("token-1001");
        // The extra field is itself a JSON string, escaped twice here, and its redirect_type
        // selects the message centre.
        send(new Intent("com.ixintui.action.MESSAGE").putExtra("com.ixintui.MESSAGE",
                "{\"type\":\"msg\",\"message\":\"新消息\",\"extra\":\"{\\\"redirect_type\\\":\\\"msgcenter\\\"}\"}"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        // The same PendingIntent is sent twice but leads to different screens, so the sign-in
        // check is made when it is tapped, not when the notification was built.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        AccountManager.getInstance().clearAccount();
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void network(int type, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The subtype name is written straight into NetworkInfo's private field.
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The connectivity broadcast makes the receiver read the active network that was just set.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void wifiToMobileInForegroundShowsToast() {
        network(ConnectivityManager.TYPE_WIFI, "");
        // Wi-Fi on its own gives no toast; only the switch to mobile that follows does.
        assertNull(ShadowToast.getLatestToast());
        network(ConnectivityManager.TYPE_MOBILE, "LTE");
        assertEquals("当前使用移动网络", ShadowToast.getTextOfLatestToast());
    }
}
