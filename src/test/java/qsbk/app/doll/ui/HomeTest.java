package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.z;
import qsbk.app.doll.R;
import qsbk.app.doll.net.DollWebActivity;
import qsbk.app.live.ui.LivePullActivity;
import server.DollServer;

public class HomeTest extends ScreenTestBase {
    private final List<String> pages = new ArrayList<>();

    private MainActivity main;
    private RecyclerView list;

    private void open(int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recyclerview);
        waitFor(() -> count(list) == rows);
        idleFor(100);
    }

    private String dollName(int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_doll_name)).getText().toString();
    }

    private static String room(int author) {
        return "{\"author\":{\"id\":" + author + ",\"origin\":1,\"origin_id\":" + author + "},\"stream_id\":\"x" + author
                + "\",\"room_id\":" + author + ",\"status\":1,\"doll_detail\":{\"doll_name\":\"重复\",\"doll_status\":6}}";
    }

    @Test
    public void listPagesUnderBannerLeavingOutOwnAndRepeatedRooms() throws Exception {
        JsonObject data = server.data();
        JsonArray streams = data.getAsJsonArray("streams");
        JsonArray mixed = new JsonArray();
        mixed.add(streams.get(0));
        mixed.add(new JsonParser().parse(room(1001))); // own room
        mixed.add(new JsonParser().parse(room(2001))); // author already listed
        for (int i = 1; i < streams.size(); i++) {
            mixed.add(streams.get(i));
        }
        server.route("/v1/doll/live/stream/list", req -> { // the list route, logging the pages asked
            String page = req.params.get("page");
            pages.add(page);
            JsonObject result = DollServer.ok();
            result.add("banners", data.get("banners"));
            JsonArray feeds = new JsonArray();
            for (int i = (Integer.parseInt(page) - 1) * 4; i < mixed.size() && feeds.size() < 4; i++) {
                feeds.add(mixed.get(i));
            }
            result.add("feeds", feeds);
            return result;
        });
        open(3); // banner + 2 of the first 4
        assertEquals("小熊", dollName(1));
        assertEquals("兔子", dollName(2));

        ViewPager pager = main.findViewById(R.id.carousel_view_pager);
        assertEquals((int) (z.getScreenWidth() * 0.4), pager.getLayoutParams().height);
        ViewGroup dots = main.findViewById(R.id.dot_view);
        assertEquals(3, dots.getChildCount());
        assertEquals(z.dp2Px(8), dots.getChildAt(0).getLayoutParams().width);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(z.dp2Px(4), dots.getChildAt(0).getLayoutParams().width);
        assertEquals(z.dp2Px(8), dots.getChildAt(1).getLayoutParams().width);

        pullUp(main.findViewById(R.id.refresher));
        waitFor(() -> count(list) == 6);
        list.scrollBy(0, 5000);
        waitFor(() -> pages.size() == 3); // the third page is empty: no more loads on scrolling
        idleFor(100);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        idleFor(100);
        assertEquals("[1, 2, 3]", pages.toString());
        pullUp(main.findViewById(R.id.refresher));
        waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, count(list));

        list.scrollBy(0, -5000);
        main.findViewById(R.id.refresher); // pull down reloads page 1
        ((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.refresher)).setRefreshing(true);
    }
}
