/*
 * Drives phone-number sign-in against the test server. open goes from the sign-in screen to
 * MobileLoginActivity through the intent the tap started, then fills in the phone number and
 * password. The tests cover three cases: a correct password reaches home with user 1001, an empty
 * password disables the button, and a wrong password shows the server's message while the screen
 * stays open and no user is stored.
 */
package qsbk.app.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.doll.ui.LoginActivity;
import qsbk.app.doll.ui.MainActivity;
import qsbk.app.doll.ui.MobileLoginActivity;

public class MobileLoginTest extends LoginTestBase {
    private LoginActivity login;

    /** Opens the phone sign-in from the sign-in screen and fills the fields. */
    private MobileLoginActivity open(String phone, String pwd) throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone).performClick();
        // Building from the started intent keeps any extras the sign-in screen passed along.
        Intent intent = nextStarted(login, MobileLoginActivity.class);
        MobileLoginActivity mobile = Robolectric.buildActivity(MobileLoginActivity.class, intent).setup().get();
        ((EditText) mobile.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) mobile.findViewById(R.id.et_pwd)).setText(pwd);
        return mobile;
    }

    @Test
    public void rightPhoneAndPasswordReachHome() throws Exception {
        MobileLoginActivity mobile = open("13800138000", "123456");
        mobile.findViewById(R.id.btn_login).performClick();
        // The login answer arrives on the main looper, so the test waits there until the screen
        // finishes.
        waitFor(mobile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());
        // Robolectric does not hand results back by itself, so the result is delivered by hand.
        // The intent names MobileLoginActivity so that it matches the earlier
        // startActivityForResult, after which the sign-in screen goes on to start home.
        shadowOf(login).receiveResult(new Intent(login, MobileLoginActivity.class), Activity.RESULT_OK, null);
        nextStarted(login, MainActivity.class);
        assertEquals(1001, AccountManager.getInstance().getUser().id);
    }

    @Test
    public void emptyFieldShowsItsHint() throws Exception {
        MobileLoginActivity mobile = open("13800138000", "");
        EditText pwd = (EditText) mobile.findViewById(R.id.et_pwd);
        assertEquals("请输入密码", pwd.getHint().toString());
        // With the password empty the button stays disabled, so no request can go out.
        assertFalse(mobile.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        MobileLoginActivity mobile = open("13800138000", "654321");
        mobile.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败: 手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(mobile.isFinishing());
        assertNull(AccountManager.getInstance().getUser());
    }
}
