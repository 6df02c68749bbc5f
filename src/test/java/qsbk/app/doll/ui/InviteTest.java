/*
 * Covers the invite screens. The reward screen loads the user's invite code, shows an error in its
 * empty view until a tap retries, and then shares to chat or timeline through WXEntryActivity. The
 * code screen refuses an empty code and clears its field once the server accepts one.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.doll.R;
import qsbk.app.doll.wxapi.WXEntryActivity;
import server.DollServer;

public class InviteTest extends ScreenTestBase {

    @Test
    public void rewardShowsCodeAndTipAfterRetryAndSharesToChatAndTimeline() throws Exception {
        // Flipped to false before the retry tap so that the second request succeeds.
        boolean[] fail = {true};
        server.route("/v1/doll/getMyInviteCode", req -> {
            if (fail[0]) {
                return DollServer.error(-500, "邀请码获取失败");
            }
            // Copies the stored invite object so that adding err and code leaves the shared data
            // untouched for later requests.
            JsonObject result = server.data().getAsJsonObject("invite").deepCopy();
            result.addProperty("err", 0);
            result.addProperty("code", 661001);
            return result;
        });
        SettingInviteRewardActivity reward = Robolectric.buildActivity(SettingInviteRewardActivity.class).setup().get();
        ViewGroup empty = reward.$(R.id.empty);
        waitFor(() -> "邀请码获取失败".equals(((TextView) empty.getChildAt(1)).getText().toString()));
        fail[0] = false;
        empty.performClick();
        TextView code = reward.$(R.id.invite_code);
        waitFor(() -> "661001".equals(code.getText().toString()));
        assertEquals("邀请好友填写你的邀请码，双方各得 10 币", ((TextView) reward.$(R.id.invite_spec)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        reward.$(R.id.share_to_wechat).performClick();
        // Both share buttons are expected to start WXEntryActivity with the same wx_type.
        assertEquals(SendMessageToWX.TYPE, nextStarted(reward, WXEntryActivity.class).getIntExtra("wx_type", 0));
        reward.$(R.id.share_to_wechat_timeline).performClick();
        assertEquals(SendMessageToWX.TYPE, nextStarted(reward, WXEntryActivity.class).getIntExtra("wx_type", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingWorksAfterThePipelineDropsThePicture() throws Exception {
        String pic = server.getDomain() + "/share.png";
        server.data().getAsJsonObject("invite").addProperty("share_pic_url", pic);
        // The share picture is cached before the screen opens, so its URL already has an image
        // behind it.
        cachePicture(pic);
        SettingInviteRewardActivity reward = Robolectric.buildActivity(SettingInviteRewardActivity.class).setup().get();
        waitFor(() -> ((TextView) reward.$(R.id.invite_code)).length() > 0);
        // Clearing the pipeline's memory caches before sharing means the share must still start
        // when the bitmap is no longer held in memory.
        Fresco.getImagePipeline().clearMemoryCaches();
        reward.$(R.id.share_to_wechat).performClick();
        nextStarted(reward, WXEntryActivity.class);
    }

    @Test
    public void inviteCodeRefusesEmptyAndSendsCode() throws Exception {
        SettingInviteCodeActivity invite = Robolectric.buildActivity(SettingInviteCodeActivity.class).setup().get();
        EditText field = invite.$(R.id.et_invite_code);
        invite.$(R.id.setting_submit).performClick();
        // An empty field is refused with a toast before any request is sent.
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        field.setText("661002");
        invite.$(R.id.setting_submit).performClick();
        waitFor(() -> "填写成功，你和好友各得 10 币".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit empties the field.
        assertEquals("", field.getText().toString());
    }
}
