/*
 * Tests the user page. For the signed-in user, it shows the header with name, id, balance and
 * catch count, loads more records on scroll, and opens record web pages. For another user without
 * records, it shows the empty text and hides the balance and record button. open passes the user
 * in the intent under "user" and waits for the expected row count.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.core.model.User;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.net.DollWebActivity;

public class UserPageTest extends ScreenTestBase {
    private UserPageActivity page;
    private RecyclerView list;

    private void open(User user, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class).putExtra("user", user);
        page = Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
        list = page.$(R.id.recyclerview);
        waitFor(() -> count(list) == rows);
        idleFor(50);
    }

    /**
     * Reads a text view from the header row at adapter position 0.
     */
    private String header(int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void ownPageShowsHeaderPagesRecordsAndOpensThem() throws Exception {
        open(AccountManager.getInstance().getUser(), 5); // header + the first 4 records
        // The catch count is waited for rather than asserted, as it may be filled in after the
        // rows appear.
        waitFor(() -> "抓中 5 次".equals(header(R.id.tv_catch_time)));
        assertEquals("小明", header(R.id.tv_name));
        assertEquals("ID:88001001", header(R.id.tv_nick_id));
        assertEquals("余额：120", header(R.id.tv_balance));

        list.scrollBy(0, 5000);
        // Scrolling loads one more record, giving 6 rows.
        waitFor(() -> count(list) == 6);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The first record row opens the detail page with that record's round id and catch flag in
        // the link.
        assertEquals(server.getDomain() + "/v1/doll/web/recorddetail?roundid=r1&catch=1",
                nextStarted(page, DollWebActivity.class).getStringExtra("link"));
        page.$(R.id.iv_record).performClick();
        assertEquals(server.getDomain() + "/v1/doll/web/recordList",
                nextStarted(page, DollWebActivity.class).getStringExtra("link"));
    }

    @Test
    public void otherUserWithoutRecordsShowsEmptyStateAndNoBalance() throws Exception {
        User other = new User();
        // Both id and origin_id are 1002.
        other.id = other.origin_id = 1002;
        other.origin = 1;
        // Only the header row is expected.
        open(other, 1);
        waitFor(() -> "小红".equals(header(R.id.tv_name)));
        waitFor(() -> page.$(R.id.tv_doll_empty).getVisibility() == View.VISIBLE); // the records answer on their own
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_balance).getVisibility());
        assertEquals(View.GONE, page.$(R.id.iv_record).getVisibility());
    }
}
