/*
 * Drives a doll room screen under Robolectric against the test server's data. Each test signs in
 * as the first entry of the "users" array and opens a room from one entry of the "streams" array.
 * The history test compares a room that has catch records with one that has none. The share test
 * goes from the catch screen through the share dialog to the WeChat entry activity, and the mic
 * test broadcasts a mic message into room "2001" and then closes the room.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.doll.LoginTestBase;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.wxapi.WXEntryActivity;
import qsbk.app.live.widget.DollCatchDialog;
import qsbk.app.live.widget.DollCatchView;
import qsbk.app.live.widget.DollHistoryDialog;
import qsbk.app.live.widget.DollShareDialog;
import server.LiveRoom;

/** The game panel's history, the catch dialog's share and the mic connection of a doll room. */
public class LiveGameTest extends LoginTestBase {

    /** The room screen, telling whether it came back from the mic connection. */
    public static class MicRoom extends LivePullActivity {
        /**
         * Set on entry to recoverLiveFromMic, before the real recovery runs, and never reset.
         */
        boolean recovered;

        @Override
        protected void recoverLiveFromMic() {
            recovered = true;
            super.recoverLiveFromMic();
        }

        /**
         * Lets the mic test check that the broadcast's "ch" value became the room's channel.
         */
        String channel() {
            return getConfigChannel();
        }

        boolean hasWorker() {
            return worker() != null;
        }
    }

    /**
     * Runs before each test and sets a fixed token plus the first "users" entry parsed into a
     * User, so every room opens signed in.
     */
    @Before
    public void signIn() {
        AccountManager.getInstance().setToken("token-1001");
        AccountManager.getInstance().setUser(new Gson().fromJson(server.data().getAsJsonArray("users").get(0), User.class));
    }

    /**
     * Sets up (create, start, resume) a screen of the given class whose "live" extra is entry
     * number stream of the "streams" array. Being generic, it returns MicRoom typed for the mic
     * test.
     */
    private <T extends LivePullActivity> T open(Class<T> cls, int stream) {
        CommonVideo live = new Gson().fromJson(server.data().getAsJsonArray("streams").get(stream), CommonVideo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("live", live);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Opens a new room screen on each call. It returns only after the history dialog's
     * doll_history_empty view has stopped being visible.
     */
    private Dialog openHistory(int stream) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        open(LivePullActivity.class, stream).findViewById(R.id.btn_history).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DollHistoryDialog);
        waitFor(() -> dialog.findViewById(R.id.doll_history_empty).getVisibility() != View.VISIBLE);
        return dialog;
    }

    @Test
    public void historyShowsRoomRecordsOrEmptyState() throws Exception {
        // Stream 0 belongs to room "2001", and the screen test asserts that id for it. So this map
        // gives that room one catch by 小红 and gives stream 1's room nothing.
        JsonObject records = JsonParser.parseString("{\"2001\":[{\"user\":{\"id\":1002,\"name\":\"小红\",\"headurl\":\"\"},"
                + "\"time\":1504224000}]}").getAsJsonObject();
        server.data().add("catch_records", records);

        Dialog dialog = openHistory(0);
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("小红", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_doll_empty).getVisibility());

        dialog = openHistory(1);
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_doll_empty).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a recycled bitmap fails as on a device
    public void catchDialogSharesThroughWechat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DollCatchDialog.class)
                .putExtra("name", "小熊").putExtra("detail", "抓中了").putExtra("pic", "");
        DollCatchDialog activity = Robolectric.buildActivity(DollCatchDialog.class, intent).setup().get();
        // Two simulated seconds let work posted during setup run before the share button is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View share = activity.findViewById(R.id.tv_share);
        assertEquals(View.VISIBLE, share.getVisibility());

        // the share picture is in the pipeline's memory cache, which lets go of it once the dialog took it
        DollCatchView.mSharePicUrl = "http://pic.doll.example/share.png";
        cachePicture(DollCatchView.mSharePicUrl);
        share.performClick();
        // Clearing the URL and the memory caches right after the click means the WeChat step can
        // only use what the share dialog took at click time. Under native graphics, a bitmap
        // recycled by the cache would fail there.
        DollCatchView.mSharePicUrl = null;
        Fresco.getImagePipeline().clearMemoryCaches();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DollShareDialog);
        dialog.findViewById(R.id.share_to_wechat).performClick();
        Intent sent = nextStarted(activity, WXEntryActivity.class);
        assertEquals(2, sent.getIntExtra("wx_type", 0)); // SendMessageToWX
    }

    /**
     * The online count "1 人" shows the chat room is joined before the broadcast. The message with
     * p 21 and ch doll2001 then has to put the screen into a mic connection on that channel.
     */
    @Test
    public void closeDuringMicAsksAndConfirmLeavesAndRecovers() throws Exception {
        final MicRoom activity = open(MicRoom.class, 0);
        waitFor(() -> "1 人".equals(((TextView) activity.findViewById(R.id.tv_online_count)).getText().toString()));
        LiveRoom.broadcast("2001", "{\"p\":21,\"ch\":\"doll2001\",\"id\":7}", null);
        waitFor(() -> activity.isMicConnecting() && "doll2001".equals(activity.channel()));

        // While the mic is connected, closing does not finish the screen; once the looper runs, a
        // fragment tagged "dialog" is shown instead.
        activity.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        // Confirms through the handler directly, not through the dialog's buttons. It has to end
        // the connection, drop the worker and go through recovery.
        activity.doMicCloseConfirm();
        assertFalse(activity.isMicConnecting());
        assertFalse(activity.hasWorker());
        assertTrue(activity.recovered);
    }
}
