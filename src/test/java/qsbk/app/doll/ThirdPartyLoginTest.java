package qsbk.app.doll;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import qsbk.app.doll.ui.LoginActivity;
import qsbk.app.doll.ui.MainActivity;
import qsbk.app.doll.wxapi.WXEntryActivity;

public class ThirdPartyLoginTest extends LoginTestBase {

    @Test
    public void wechatSignInReachesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat).performClick();
        // the WeChat stand-in answers through WXEntryActivity
        Intent answer = nextStarted(login, WXEntryActivity.class);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        nextStarted(login, MainActivity.class);
        assertTrue(a_2.getInstance().isLogin());
    }

    @Test
    public void qqSignInReachesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_qq).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(login, MainActivity.class);
        assertTrue(a_2.getInstance().isLogin());
    }
}
