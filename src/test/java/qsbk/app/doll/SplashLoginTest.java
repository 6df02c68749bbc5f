/*
 * Checks where the app starts. With no stored account, the splash screen opens sign-in and
 * finishes. With a stored user 1001 and a token, it opens home. Ten taps on the sign-in screen's
 * click_view open NetworkConfigActivity.
 */
package qsbk.app.doll;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import qsbk.app.core.model.User;
import qsbk.app.doll.ui.LoginActivity;
import qsbk.app.doll.ui.MainActivity;
import qsbk.app.doll.ui.SplashActivity;
import qsbk.app.live.ui.NetworkConfigActivity;

public class SplashLoginTest extends LoginTestBase {

    @Test
    public void newInstallStartsOnSignIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextStarted(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInStartsOnHome() throws Exception {
        User user = new User();
        user.id = 1001;
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setToken("token-1001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextStarted(splash, MainActivity.class);
    }

    @Test
    public void tenQuickTapsOnHiddenSpotOpenNetworkConfig() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            // This is asserted before every tap, so the first nine taps must start nothing and
            // only the tenth opens the screen.
            assertNull(shadowOf(login).peekNextStartedActivity());
            login.findViewById(R.id.click_view).performClick();
        }
        nextStarted(login, NetworkConfigActivity.class);
    }
}
