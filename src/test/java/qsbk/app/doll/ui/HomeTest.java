/*
 * Checks the home screen. This covers the room list loaded page by page from the stream-list
 * route, the banner carousel and its dots, and the error and empty states. It also covers the
 * unread dot, the update dialog, back-to-exit, and the screens that banner and row taps open. Most
 * tests install a route with serve, which records each asked page in pages, then call open to
 * build MainActivity and wait for a row count. HTTP answers are handled on the main looper, so
 * tests pair requestsDone with idleFor before asserting on a finished request.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.net.DollWebActivity;
import qsbk.app.live.ui.LivePullActivity;
import server.DollServer;

public class HomeTest extends ScreenTestBase {
    /**
     * Page numbers in request order, as the page parameter strings, compared as a list string such
     * as "[1, 2, 3]".
     */
    private final List<String> pages = new ArrayList<>();
    private MainActivity main;
    private RecyclerView list;

    /**
     * Waits until the adapter holds exactly rows items, then idles 100 ms so the rows are bound
     * and laid out before dollName reads them.
     */
    private void open(int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.$(R.id.recyclerview);
        waitFor(() -> count(list) == rows);
        idleFor(100);
    }

    /**
     * Idles first so the holder at that position is attached; findViewHolderForAdapterPosition
     * returns null for a position not laid out, and the next line would then throw.
     */
    private String dollName(int position) {
        idleFor(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_doll_name)).getText().toString();
    }

    /** No request thread of HttpRequester is busy, so its answers wait on the main looper. */
    private static boolean requestsDone() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches threads by the exact name "http"; such a thread in any state but RUNNABLE,
            // for example waiting for work, counts as idle.
            if ("http".equals(t.getName()) && t.getState() == Thread.State.RUNNABLE) {
                return false;
            }
        }
        return true;
    }

    /** The list route, 4 a page from the given rooms, logging the pages asked. */
    private void serve(JsonArray rooms) {
        server.route("/v1/doll/live/stream/list", req -> {
            String page = req.params.get("page");
            pages.add(page);
            JsonObject result = DollServer.ok();
            // Every page carries the data's banners, not only page 1.
            result.add("banners", server.data().get("banners"));
            JsonArray feeds = new JsonArray();
            // Page 1 starts at index 0, page 2 at 4 and page 3 at 8; when the start is past the
            // last room, the loop adds nothing and the page has an empty feeds array.
            for (int i = (Integer.parseInt(page) - 1) * 4; i < rooms.size() && feeds.size() < 4; i++) {
                feeds.add(rooms.get(i));
            }
            result.add("feeds", feeds);
            return result;
        });
    }

    @Test
    public void pagesOfRoomsUnderBannerWithoutOwnOrRepeatedAuthors() throws Exception {
        serve(server.data().getAsJsonArray("streams"));
        open(4); // banner + 3 of the first 4: the user's own room is left out
        assertEquals("小熊", dollName(1));
        assertEquals("兔子", dollName(2));
        assertEquals("小狗", dollName(3));

        ViewPager pager = main.$(R.id.carousel_view_pager);
        // The carousel is expected to be 40% of the screen width high, truncated to an int; a
        // 1080-pixel-wide screen gives 432.
        assertEquals((int) (ScreenUtils.getScreenWidth() * 0.4), pager.getLayoutParams().height);
        ViewGroup dots = main.$(R.id.dot_view);
        assertEquals(4, dots.getChildCount());
        int at = pager.getCurrentItem() % 4; // the carousel's own timer may have moved on
        assertEquals(ScreenUtils.dp2Px(8), dots.getChildAt(at).getLayoutParams().width);
        // Moving one page on should shrink the old dot from 8 dp to 4 dp and widen the next one,
        // with the modulo wrapping dot 3 round to dot 0.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(ScreenUtils.dp2Px(4), dots.getChildAt(at).getLayoutParams().width);
        assertEquals(ScreenUtils.dp2Px(8), dots.getChildAt((at + 1) % 4).getLayoutParams().width);

        list.scrollBy(0, 5000);
        waitFor(() -> count(list) == 6); // page 2 without the repeated author
        list.scrollBy(0, 5000);
        assertEquals("熊猫", dollName(5));
        // page 3 is empty: scrolling loads no more (once its answer, not just its request, is in)
        waitFor(() -> pages.size() == 3 && requestsDone());
        idleFor(100);
        // A small scroll back and forth gives the list another chance to ask for a page; pages
        // staying at three shows it did not.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        idleFor(100);
        assertEquals("[1, 2, 3]", pages.toString());
        View refresher = main.$(R.id.refresher);
        drag(refresher, 400, 150); // pull up
        waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
        // The pull-up after the empty page only toasts, and the row count stays at 6.
        assertEquals(6, count(list));

        list.scrollBy(0, -5000);
        drag(refresher, 200, 460); // pull down
        waitFor(() -> pages.size() == 5 && count(list) == 4);
        // The 4 is the pull-up's request and the final 1 is the pull-down's.
        assertEquals("[1, 2, 3, 4, 1]", pages.toString());
    }

    @Test
    public void pullDownWhileNextPageLoadsShowsOnlyFirstPage() throws Exception {
        serve(server.data().getAsJsonArray("streams"));
        open(4);
        list.scrollBy(0, 5000); // asks page 2, whose answer waits on the main looper
        // Polls for up to 5 s (500 × 10 ms) of real time without idling the looper, so page 2's
        // answer stays queued on the main looper rather than handled.
        for (int i = 0; i < 500 && !(pages.size() == 2 && requestsDone()); i++) {
            Thread.sleep(10);
        }
        list.scrollBy(0, -5000);
        drag(main.$(R.id.refresher), 200, 460); // pull down before page 2 is handled
        waitFor(() -> pages.size() == 3 && requestsDone());
        idleFor(100);
        // Page 2's answer, handled after the refresh, must not append its rows: the list keeps
        // only the banner and the first page's three rooms.
        assertEquals("[1, 2, 1]", pages.toString());
        assertEquals(4, count(list));
        assertEquals("小熊", dollName(1));
    }

    @Test
    public void rowOfPricedRoomReboundToFreeRoomHidesPrice() throws Exception {
        server.data().getAsJsonArray("streams").get(3).getAsJsonObject()
                .getAsJsonObject("doll_detail").addProperty("doll_play_pay", 0); // 小狗 is free
        open(4);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1); // 小熊, priced
        View price = row.itemView.findViewById(R.id.ll_doll_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        // Rebinding the same holder to another position checks that the price row is hidden again
        // rather than left visible from the earlier bind.
        list.getAdapter().onBindViewHolder(row, 3); // the holder recycled for 小狗
        assertEquals(View.GONE, price.getVisibility());
    }

    @Test
    public void failureShowsErrorAndTapRetriesToEmptyText() throws Exception {
        // A one-element array, so the lambda can read a flag that the test flips later.
        boolean[] fail = {true};
        server.route("/v1/doll/live/stream/list", req -> {
            if (fail[0]) {
                return DollServer.error(-500, "服务器错误");
            }
            JsonObject result = DollServer.ok();
            result.add("feeds", new JsonArray());
            return result;
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup empty = main.$(R.id.empty);
        // The empty view's second child holds its message text.
        TextView text = (TextView) empty.getChildAt(1);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && text.getText().length() > 0);
        // While the error is shown, the refresher is hidden.
        assertEquals(View.GONE, main.$(R.id.refresher).getVisibility());
        fail[0] = false;
        // Tapping the empty view retries the load; the route now succeeds with no feeds, so the
        // empty view stays up with its no-content text.
        empty.performClick();
        waitFor(() -> "这里什么都没有".equals(text.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void unreadDotUpdateOfferAndBackTwiceCloses() throws Exception {
        open(4);
        // The unread dot and the update dialog appear only after more looper time, so each wait is
        // preceded by an idle.
        idleFor(500);
        waitFor(() -> main.$(R.id.view_unread).getVisibility() == View.VISIBLE);
        idleFor(1000);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("新版本：修复了一些问题", message.getText().toString());

        // The first back only toasts; the second, within the 600 ms idled afterwards, finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        idleFor(600);
        assertTrue(main.isFinishing());
    }

    /**
     * Builds the carousel page at index, taps it, and returns the intent that the tap started,
     * checked against the expected activity class.
     */
    private Intent tapBanner(int index, Class<?> opens) throws Exception {
        idleFor(600); // past the double-tap guard
        ViewPager pager = main.$(R.id.carousel_view_pager);
        ((View) pager.getAdapter().instantiateItem(pager, index)).performClick();
        return nextStarted(main, opens);
    }

    @Test
    public void bannerAndRoomTapsOpenTheirScreens() throws Exception {
        // A fifth banner that redirects to 1002 as a live target; tapped at index 4, it opens the
        // user page because that user is not live.
        addTo("banners", "{\"redirect_type\":\"live\",\"redirect_id\":1002,\"redirect_source\":1,\"platform_id\":1002}");
        open(4);
        assertEquals(server.getDomain() + "/v1/doll/web/activity",
                tapBanner(0, DollWebActivity.class).getStringExtra("link"));
        assertEquals("2001", tapBanner(1, LivePullActivity.class).getStringExtra("liveUserId")); // live now
        // This banner passes its target as origin_id, while the fifth passes it as id.
        assertEquals(1002, ((User) tapBanner(2, UserPageActivity.class).getSerializableExtra("user")).origin_id);
        tapBanner(3, SettingInviteRewardActivity.class);
        assertEquals(1002, ((User) tapBanner(4, UserPageActivity.class).getSerializableExtra("user")).id); // not live

        // Row 2 is the second room under the banner, and its intent carries that room's stream.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent room = nextStarted(main, LivePullActivity.class);
        assertEquals("s2002", ((CommonVideo) room.getSerializableExtra("live")).stream_id);
    }
}
