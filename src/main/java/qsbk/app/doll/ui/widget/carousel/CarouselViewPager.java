/*
 * Extends ViewPager with an auto-advancing carousel and touch handling for use inside vertically
 * scrolling parents. Attaching to a window starts a single-thread scheduler that, every 4 seconds,
 * posts a move to the next page onto the UI thread while the lifecycle is RESUME, no touch is in
 * progress, the adapter has more than one page and the last touch is over 2 seconds old.
 * Detaching, or the lifecycle becoming DESTROY, shuts the scheduler down. The touch callbacks keep
 * the touching flag and time that the timer reads, and disable a bound refresh view during a
 * swipe.
 */
package qsbk.app.doll.ui.widget.carousel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.utils.LogUtils;

/**
 * 广告栏 ViewPager 封装:
 * 1. 可根据所属 Activity/Fragment 生命周期关闭 ScheduledExecutorService
 * 2. 可以在 ScrollView 中正常滚动
 */
public class CarouselViewPager extends ViewPager {

    private ScheduledExecutorService mCarouselTimer;

    // Read by the timer thread, so written values must be seen there.
    private volatile int mLifeCycle = RESUME;
    private volatile boolean mIsTouching = false;

    /**
     * Time in milliseconds of the last intercepted DOWN or MOVE; read only by the page move posted
     * to the UI thread.
     */
    private long mTouchingTime = 0;
    /**
     * Used as both the first delay and the period of the timer, in milliseconds.
     */
    private final long mScheduledTime = 4000;

    private float xDiff;
    private float xDown;
    private float yDiff;
    private float yDown;
    private View mRefreshView;
    private boolean isAttachToWindow = false;


    @Retention(RetentionPolicy.SOURCE)
    public @interface LifeCycle {
    }

    /**
     * Only RESUME advances pages and only DESTROY stops the timer; with PAUSE or any other value
     * each tick does nothing.
     */
    public static final int RESUME = 0;
    public static final int PAUSE = 1;
    public static final int DESTROY = 2;

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifeCycle(@LifeCycle int lifeCycle) {
        mLifeCycle = lifeCycle;
    }

    /**
     * This view's enabled state follows the touch: it is disabled on DOWN and enabled again on UP,
     * on CANCEL or during a mostly vertical drag; null turns this off.
     */
    public void bindRefreshView(View view){
        mRefreshView = view;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent not to intercept for every event that reaches the pager, so ancestors do
        // not take the gesture away from it.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);

    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.d("banner","onTouchEvent:"+ev.getAction());
        switch (ev.getAction()){
            // Clears the touching flag here as well, so the timer resumes even when the end of the
            // gesture arrives through onTouchEvent rather than through interception.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                if (mRefreshView != null)
                mRefreshView.setEnabled(true);

            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.d("banner","onInterceptTouchEvent:"+ev.getAction());
        switch (ev.getAction()) {
            // DOWN has no break and falls through to MOVE, so the down event also sets the
            // touching flag and time, with both distances zero.
            case MotionEvent.ACTION_DOWN:
                if (mRefreshView != null)
                    mRefreshView.setEnabled(false);
                xDown = ev.getX();
                yDown = ev.getY();
            case MotionEvent.ACTION_MOVE:
                mIsTouching = true;
                mTouchingTime = System.currentTimeMillis();
                // Distances are measured from the DOWN point; e.g. yDiff 30 and xDiff 10 count as
                // vertical because 30 > 10 and 30 > 2 × 10, so the refresh view is enabled again.
                xDiff = Math.abs(ev.getX() - xDown);
                yDiff = Math.abs(ev.getY() - yDown);
                //这里分别拿两个字段 横 竖方向的滑动距离，如果竖方向滑动的比较多，
                //则我们认为应该是ScrollView去拦截这个事件
                if (yDiff > 10 && yDiff > xDiff*2){
                    //重新启用刷新控件
                    if (mRefreshView != null)
                        mRefreshView.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                if (mRefreshView != null)
                    mRefreshView.setEnabled(true);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachToWindow = true;
        // Shuts down any earlier scheduler first, so attaching again never leaves two timers
        // advancing pages.
        shutdownTimer();
        mCarouselTimer = Executors.newSingleThreadScheduledExecutor();
        mCarouselTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                switch (mLifeCycle) {
                    case RESUME:
                        // Runs on the scheduler thread, so the page change is posted to the UI
                        // thread rather than made here.
                        if (!mIsTouching && getAdapter() != null && getAdapter().getCount() > 1) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread: with a touch 1500 ms before
                                    // this runs the page stays, and with one 2500 ms before it
                                    // advances by one.
                                    if (System.currentTimeMillis() - mTouchingTime > 2000) {
                                        setCurrentItem(getCurrentItem() + 1);
                                    }
                                }
                            });
                        }
                        break;

                    case DESTROY:
                        // Stops the scheduler from within its own tick; no more pages advance
                        // until the view is attached again.
                        shutdownTimer();
                        break;
                }
            }
        }, mScheduledTime, mScheduledTime, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachToWindow = false;
        // Stops the timer so it no longer posts page moves to a view that has left the window.
        shutdownTimer();
    }

    private void shutdownTimer() {
        if (mCarouselTimer != null && !mCarouselTimer.isShutdown()) {
            mCarouselTimer.shutdown();
        }
        mCarouselTimer = null;
    }

    public boolean isAttachToWindow(){
        return isAttachToWindow;
    }
}
