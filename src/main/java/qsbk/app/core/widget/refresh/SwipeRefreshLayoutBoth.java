package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * SwipeRefreshLayout that also refreshes on a pull up when its list is already at the end.
 */
public class SwipeRefreshLayoutBoth extends SwipeRefreshLayout {

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    private OnRefreshListener mListener;
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mAtEndOnDown;

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing && !isRefreshing()) {
            // A refresh started from code counts as TOP; one already running keeps its direction.
            mDirection = SwipeRefreshLayoutDirection.TOP;
        }
        super.setRefreshing(refreshing);
    }

    // A pull down that the parent turned into a refresh gives TOP as the finger lifts; a pull up on a list
    // that was already at its end gives BOTTOM.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            // Taken at the down event, before the gesture scrolls the list, so a pull up only
            // counts if the list was already at its end.
            mAtEndOnDown = !canListScrollDown();
        }
        // Read before the parent handles the event, so a refresh the parent starts on this lift
        // can be told apart from one already running.
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasRefreshing) {
            if (isRefreshing()) {
                notifyRefresh(SwipeRefreshLayoutDirection.TOP);
            } else if (mAtEndOnDown && mDownY - ev.getY() > mTouchSlop * 2 && isEnabled() && !canListScrollDown()) {
                // setRefreshing resets the direction to TOP, so notifyRefresh must come after it
                // to leave BOTTOM.
                setRefreshing(true);
                notifyRefresh(SwipeRefreshLayoutDirection.BOTTOM);
            }
        }
        return handled;
    }

    private void notifyRefresh(SwipeRefreshLayoutDirection direction) {
        mDirection = direction;
        if (mListener != null) {
            mListener.onRefresh(direction);
        }
    }

    // The list is the child that is not the spinner.
    private boolean canListScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView)) {
                return ViewCompat.canScrollVertically(child, 1);
            }
        }
        return false;
    }
}
