/*
 * Checks the viewer's room screen under Robolectric, with room "2001" and stream "s2001" coming
 * from the test server's data. open() signs in, goes through the user info provider's toLive as
 * the app does, replays the intent it started and waits until the chat room shows one viewer. From
 * there the tests cover several paths: playback starting once the video surface exists, and lookup
 * of the stream by user or platform id. They also cover the end dialog's confirm, sending a
 * comment, a lost and a won game with the catch screen that follows, and leaving by a closed room
 * or the close button.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppSession;
import qsbk.app.doll.LoginTestBase;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.live.model.DollInfo;
import qsbk.app.live.widget.DollCatchDialog;
import qsbk.app.live.widget.DollResultDialog;
import qsbk.app.live.widget.LivePullEndDialog;
import server.LiveRoom;

public class LivePullActivityTest extends LoginTestBase {

    @Before
    public void signIn() {
        AccountManager.getInstance().setToken("token-1001");
        AccountManager.getInstance().setUser(new Gson().fromJson(server.data().getAsJsonArray("users").get(0), User.class));
    }

    /** Opens the room the way the app does (the provider's toLive) and waits for the chat room's count. */
    private LivePullActivity open(boolean byUserId) throws Exception {
        // toLive starts the room from an activity, so a plain one is set up to host it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (byUserId) {
            // Passes only user id "2001" with source 1, so the screen has to fetch the stream
            // itself; the other branch passes stream 0 whole.
            AppSession.getInstance().getUserInfoProvider().toLive(host, "2001", 1);
        } else {
            AppSession.getInstance().getUserInfoProvider().toLive(host,
                    new Gson().fromJson(server.data().getAsJsonArray("streams").get(0), CommonVideo.class));
        }
        // Replays the intent toLive started, so the screen gets exactly the extras it would get in
        // the app.
        Intent intent = nextStarted(host, LivePullActivity.class);
        final LivePullActivity activity = Robolectric.buildActivity(LivePullActivity.class, intent).setup().get();
        // The online count reading "1 人" is the sign that the chat room connection is up.
        waitFor(() -> "1 人".equals(text(activity, R.id.tv_online_count)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_online_count).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensRoomAndConnectsChatRoom() throws Exception {
        LivePullActivity activity = open(false);
        assertEquals("2001", activity.mLiveChatRoomId);
        // the stream plays once the view's surface is there
        activity.mCameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        // The loading bar shows as soon as the surface arrives, and the wait then expects it to
        // hide once playback starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_bar).getVisibility());
        waitFor(() -> activity.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
    }

    @Test
    public void opensRoomByUserIdAfterFetchingStream() throws Exception {
        LivePullActivity activity = open(true);
        // Opened by user id alone, the screen has fetched stream "s2001" for user 2001.
        assertEquals("s2001", activity.mLiveStreamId);

        // a user with no stream: the end dialog, with no room line
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // User 1002 has no stream, so setting up the screen leads to the end dialog, whose room
        // line stays empty.
        AppSession.getInstance().getUserInfoProvider().toLive(host, "1002", 1);
        Robolectric.buildActivity(LivePullActivity.class, nextStarted(host, LivePullActivity.class)).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LivePullEndDialog);
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.end_room)).getText().toString());

        // a platform id, when given, names the creator instead of the user id
        Intent byPlatform = new Intent(host, LivePullActivity.class).putExtra("liveUserId", "1002")
                .putExtra("liveUserSource", 1L).putExtra("livePlatformId", "2001");
        // Worked case: liveUserId is 1002, liveUserSource is a long and livePlatformId is 2001.
        // The awaited stream "s2001" is the one user 2001 got above, not one for 1002.
        final LivePullActivity platform = Robolectric.buildActivity(LivePullActivity.class, byPlatform).setup().get();
        waitFor(() -> "s2001".equals(platform.mLiveStreamId));
    }

    @Test
    public void endDialogRunsConfirmOnceOnConfirmOrBack() throws Exception {
        // Arrays hold the dialog and the count because the lambda may only capture effectively
        // final locals. The lambda also refers to the dialog it is passed to before that
        // assignment finishes.
        final LivePullEndDialog[] dialog = new LivePullEndDialog[1];
        final int[] runs = {0};
        dialog[0] = new LivePullEndDialog(open(false), null, v -> { runs[0]++; dialog[0].dismiss(); }, "2001");
        dialog[0].show();
        dialog[0].findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
        // Shown again, the back press runs the same confirm listener, so the count goes from 1 to
        // 2: one run for each way out.
        dialog[0].show();
        dialog[0].onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs[0]);
    }

    @Test
    public void sentCommentShows() throws Exception {
        LivePullActivity activity = open(false);
        ((EditText) activity.findViewById(R.id.et_comment)).setText("你好");
        // No wait follows the click. The comment is added to ll_comments at once as sender name,
        // full-width colon and text, and the input is emptied.
        activity.findViewById(R.id.btn_send).performClick();
        LinearLayout comments = (LinearLayout) activity.findViewById(R.id.ll_comments);
        assertEquals("小明：你好", ((TextView) comments.getChildAt(comments.getChildCount() - 1)).getText().toString());
        assertEquals("", text(activity, R.id.et_comment));
    }

    @Test
    public void playShowsResultAndWinOpensCatchDialog() throws Exception {
        final LivePullActivity activity = open(false);
        // With winRate 0 the play must lose: the result dialog shows tips_fail, nothing is
        // started, and iv_up closes the dialog.
        LiveRoom.winRate = 0;
        activity.findViewById(R.id.btn_play).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DollResultDialog);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tips_fail).getVisibility());
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_up).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        LiveRoom.winRate = 1;
        // The reset stops getLatestDialog from returning the closed loss dialog. One simulated
        // second then passes the double-click guard before playing again with winRate 1.
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_play).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DollResultDialog);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tips_success).getVisibility());
        assertEquals(5, DollInfo.mBackDiamondNum);
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null); // not before the result dialog closes
        // Six simulated seconds later the catch screen has been started, carrying the doll name; a
        // win also sets the static mBackDiamondNum to 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent caught = nextStarted(activity, DollCatchDialog.class);
        assertEquals("小熊", caught.getStringExtra("name"));
        DollCatchDialog catchScreen = Robolectric.buildActivity(DollCatchDialog.class, caught).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The catch screen's iv_up finishes it and leaves the result dialog closed.
        catchScreen.findViewById(R.id.iv_up).performClick();
        assertTrue(catchScreen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closedRoomShowsEndDialogWhoseConfirmLeaves() throws Exception {
        LivePullActivity activity = open(false);
        // Closing room "2001" on the server brings up the end dialog. Its confirm finishes the
        // screen with RESULT_OK, liveStatus 0 and the stream id; the -1 default would show a
        // missing extra.
        LiveRoom.closeRoom("2001");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LivePullEndDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, result.getIntExtra("liveStatus", -1));
        assertEquals("s2001", result.getStringExtra("liveStreamId"));
    }

    @Test
    public void closeButtonLeaves() throws Exception {
        LivePullActivity activity = open(false);
        // With no mic connection the close button finishes at once, unlike the mic case in the
        // game tests, which asks first.
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
