/*
 * Tests third-party sign-in against the test server. WeChat and QQ must each end on home with an
 * account stored, and a sign-in the server refuses must leave no progress dialog showing. The QQ
 * path goes through an alert dialog, whose positive button the tests press.
 */
package qsbk.app.doll;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.doll.ui.LoginActivity;
import qsbk.app.doll.ui.MainActivity;
import qsbk.app.doll.wxapi.WXEntryActivity;
import server.DollServer;

public class ThirdPartyLoginTest extends LoginTestBase {

    @Test
    public void wechatSignInReachesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat).performClick();
        // the WeChat stand-in answers through WXEntryActivity
        Intent answer = nextStarted(login, WXEntryActivity.class);
        // Building this activity delivers the auth answer, which the app then sends on as a
        // remix_login broadcast.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // the auth code goes to this app alone
        assertTrue(shadowOf(login.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "remix_login".equals(sent.getAction()) && login.getPackageName().equals(sent.getPackage())));
        nextStarted(login, MainActivity.class);
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void qqSignInReachesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_qq).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(login, MainActivity.class);
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void quickRefusalLeavesNoProgressDialog() throws Exception {
        // From here on, every sign-in request gets error -104 with this message instead of a user.
        server.route("/v1/doll/signin", req -> DollServer.error(-104, "授权失败，请重新登录"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_qq).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "授权失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the clock 200 ms past the toast, so that any dialog shown or dismissed with a
        // delay has settled before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
