/*
 * Base for the screen tests. Before each test it signs in a fixed user by setting a token and a
 * user on the AccountManager singleton. It also offers helpers that advance the main looper,
 * append to the server's data, play drag gestures and count adapter rows.
 */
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
import qsbk.app.doll.AccountManager;

/** Signed in as user 1001 against the server stand-in. */
public abstract class ScreenTestBase extends LoginTestBase {

    @Before
    public void signIn() {
        User me = new User();
        me.id = 1001;
        me.origin = 1;
        me.origin_id = 1001;
        me.name = "小明";
        AccountManager.getInstance().setToken("token-1001");
        AccountManager.getInstance().setUser(me);
    }

    protected static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms, running messages and delayed posts that
        // fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Appends to an array of the running server's in-memory data. */
    protected void addTo(String array, String json) {
        // The array must already exist in the data; getAsJsonArray would otherwise give null and
        // the add would throw.
        server.data().getAsJsonArray(array).add(new JsonParser().parse(json));
    }

    /** Drags a finger over the view (a pull down or up of SwipeRefreshLayoutBoth). */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Twelve events: a down at fromY, ten moves each a tenth of the way, and an up at toY;
        // going from 400 to 150 moves 25 px per step.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, action, 10, fromY + (toY - fromY) * Math.min(i, 10) / 10, 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Idles 500 ms afterwards so that work posted by the gesture runs before the caller
        // continues.
        idleFor(500);
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }
}
