/*
 * Tests the message list. The first load fills four rows, and after two notices are appended, a
 * pull-up adds a fifth. Rows of the pay and web kinds toast or open the web screen. An empty
 * notice array shows the no-content text.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.doll.R;
import qsbk.app.doll.net.DollWebActivity;

public class MessageTest extends ScreenTestBase {

    @Test
    public void noticesPageAndPayAndWebRowsOpenTheirScreens() throws Exception {
        // Two extra notices are appended to the data so that a second page exists.
        addTo("notices", "{\"cont\":\"第四条\",\"time\":1504400000}");
        addTo("notices", "{\"cont\":\"第五条\",\"time\":1504500000}");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = messages.$(R.id.recyclerview);
        // The first load is expected to show four rows.
        waitFor(() -> count(list) == 4);
        idleFor(50);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row shows the welcome notice under the system sender name.
        assertEquals("欢迎来到抓娃娃", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("系统消息", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        drag(messages.$(R.id.refresher), 400, 150); // pull up
        waitFor(() -> count(list) == 5);

        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // "pay"
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // "web"
        assertEquals(server.getDomain() + "/v1/doll/web/activity",
                nextStarted(messages, DollWebActivity.class).getStringExtra("link"));
    }

    @Test
    public void noNoticesShowTheEmptyText() throws Exception {
        // Replaces the notices array with an empty one before the screen starts.
        server.data().add("notices", new JsonArray());
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewGroup empty = messages.$(R.id.empty);
        // The empty view's second child holds the no-content text.
        waitFor(() -> "这里什么都没有".equals(((TextView) empty.getChildAt(1)).getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
