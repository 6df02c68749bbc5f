package qsbk.app.doll.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;

import qsbk.app.core.model.User;
import qsbk.app.doll.LoginTestBase;
import qsbk.app.doll.a_2;

/** Signed in as user 1001 against the server stand-in. */
public abstract class ScreenTestBase extends LoginTestBase {

    @Before
    public void signIn() {
        User me = new User();
        me.id = 1001;
        me.origin = 1;
        me.origin_id = 1001;
        me.name = "小明";
        a_2.getInstance().setToken("token-1001");
        a_2.getInstance().setUser(me);
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Appends to an array of the running server's in-memory data. */
    protected void addTo(String array, String json) {
        server.data().getAsJsonArray(array).add(new JsonParser().parse(json));
    }

    /** Pulls the list up at its end (SwipeRefreshLayoutBoth's BOTTOM refresh). */
    protected static void pullUp(View refresher) {
        long t = SystemClock.uptimeMillis();
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 250, 0));
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }
}
