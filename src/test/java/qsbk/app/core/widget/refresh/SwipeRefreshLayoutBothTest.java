package qsbk.app.core.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutBothTest {
    private SwipeRefreshLayoutBoth layout;
    private final List<SwipeRefreshLayoutDirection> pulls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SwipeRefreshLayoutBoth(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                tv.setText("行");
                return new RecyclerView.ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        layout.addView(list);
        activity.setContentView(layout);
        layout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                pulls.add(direction);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        send(t, MotionEvent.ACTION_DOWN, x, fromY);
        for (int i = 1; i <= 10; i++) {
            send(t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10);
        }
        send(t + 120, MotionEvent.ACTION_UP, x, toY);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private void send(long time, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(time, time, action, x, y, 0);
        layout.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void pullDownRefreshesTop() {
        drag(50, 450);
        assertEquals(1, pulls.size());
        assertEquals(SwipeRefreshLayoutDirection.TOP, pulls.get(0));
        assertTrue(layout.isRefreshing());
    }

    @Test
    public void pullUpAtTheEndRefreshesBottom() {
        drag(400, 150);
        assertEquals(1, pulls.size());
        assertEquals(SwipeRefreshLayoutDirection.BOTTOM, pulls.get(0));
        assertEquals(SwipeRefreshLayoutDirection.BOTTOM, layout.getDirection());
    }
}
