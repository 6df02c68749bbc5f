/*
 * Tests the settings screens. The sound switches keep their state across a new activity. Each row
 * opens its screen, and the message row clears the unread count. The update check shows a dialog
 * or a newest-version toast, and logout asks first, then signs out both here and on the server.
 * The about screen shows a version line, copies it on long press, and opens network settings after
 * ten taps.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.live.ui.NetworkConfigActivity;

public class SettingTest extends ScreenTestBase {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void soundSwitchesKeepTheirStateAfterRestart() {
        SettingActivity setting = open();
        CompoundButton music = setting.$(R.id.setting_background_music);
        CompoundButton sound = setting.$(R.id.setting_operation_music);
        // Both switches start on; after reopening, only the toggled one must read off.
        assertTrue(music.isChecked() && sound.isChecked());
        music.performClick();
        // Finishing and building a fresh activity checks the stored value rather than leftover
        // view state.
        setting.finish();
        setting = open();
        assertFalse(((CompoundButton) setting.$(R.id.setting_background_music)).isChecked());
        assertTrue(((CompoundButton) setting.$(R.id.setting_operation_music)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // A stored unread count above zero makes the dot visible on open.
        PreferenceUtils.instance().putInt("message_unread", 2);
        SettingActivity setting = open();
        View unread = setting.$(R.id.view_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        setting.$(R.id.setting_pay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast()); // the billing stand-in answers unpaid
        setting.$(R.id.setting_message).performClick();
        nextStarted(setting, MessageActivity.class);
        // Opening messages hides the dot and resets the stored count to 0.
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals(0, PreferenceUtils.instance().getInt("message_unread", 0));
        setting.$(R.id.setting_invite_reward).performClick();
        nextStarted(setting, SettingInviteRewardActivity.class);
        setting.$(R.id.setting_invite_code).performClick();
        nextStarted(setting, SettingInviteCodeActivity.class);
        setting.$(R.id.setting_feedback).performClick();
        nextStarted(setting, SettingFeedbackActivity.class);
        setting.$(R.id.setting_about).performClick();
        nextStarted(setting, SettingAboutActivity.class);
    }

    @Test
    public void updateCheckOffersUpdateOrSaysNewest() throws Exception {
        SettingActivity setting = open();
        setting.$(R.id.setting_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("新版本：修复了一些问题",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Setting the server's version code to 1 makes the next check report the app as newest.
        server.data().getAsJsonObject("version").addProperty("code", 1);
        setting.$(R.id.setting_update).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutAsksThenSignsOutOnServerAndHere() throws Exception {
        SettingActivity setting = open();
        setting.$(R.id.setting_logout).performClick();
        idleFor(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming starts LoginActivity and finishes settings with RESULT_OK. It also clears the
        // local login and removes the token from the server's token map.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(setting, LoginActivity.class);
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertFalse(AccountManager.getInstance().isLogin());
        assertFalse(server.data().getAsJsonObject("tokens").has("token-1001"));
    }

    @Test
    public void aboutShowsVersionLineCopiesItAndTenTapsOpenNetworkSettings() throws Exception {
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        TextView version = about.$(R.id.tv_version);
        String text = version.getText().toString();
        // Checks the version line's first row and that the line holds the user-id segment; the
        // message argument prints the full text if this fails.
        assertTrue(text, text.startsWith("V 1.0.0(Build 1)\n") && text.contains("_1001_1_"));
        version.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press puts the whole version text on the clipboard as its first item.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        version.performClick(); // a stray tap, then a pause (the taps read the wall clock)
        Thread.sleep(600);
        // Nine quick taps start nothing and the tenth opens network settings, so the stray tap
        // before the pause must not count toward the ten.
        for (int i = 0; i < 9; i++) {
            version.performClick();
        }
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        version.performClick();
        nextStarted(about, NetworkConfigActivity.class);
    }
}
