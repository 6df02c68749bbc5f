/*
 * Draws a strip that scrolls left by tiling one bitmap across the visible area and shifting it
 * each frame. While started, each onDraw moves the offset and schedules the next redraw 25 ms
 * later, so the animation keeps itself going through repeated invalidation. stop clears the flag
 * so the next draw is static, and releaseResource also recycles the bitmap, after which only the
 * ImageView's own content is drawn.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.doll.R;

public class LoadingBar extends ImageView {

    private Rect clipBounds = new Rect();
    private boolean isStarted;
    private int mSpeed = 25;//每帧间隔，单位毫秒
    private float mOffset;
    private float mEveryStepMoved;
    private Bitmap mBitmap;

    public LoadingBar(Context context) {
        super(context);
        init();
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.getClipBounds(clipBounds);
        // Brings the offset back into (-bitmap width, 0] so the first tile covers the left edge;
        // e.g. width 100 and offset -250 becomes -50.
        while (mOffset <= -mBitmap.getWidth()) {//修正mOffset值
            mOffset += mBitmap.getWidth();
        }
        float left = mOffset;
        int i = 0;
        // Adds copies from left to right until the next one would start past the clip width.
        while (left < clipBounds.width()) {
            int width = mBitmap.getWidth();
            canvas.drawBitmap(mBitmap, left, 0, null);
            left += width;
            i++;
        }
        // Moves the strip left one step and queues the next frame, so the loop runs until stop
        // clears the flag.
        if (isStarted) {
            mOffset -= mEveryStepMoved;
            postInvalidateDelayed(mSpeed);
        }
    }

    private void init() {
        // 1000 / 25 / 10 is 4 in integer arithmetic, so each 25 ms frame moves 20 dp in px divided
        // by 40, which gives 20 dp per second.
        mEveryStepMoved = ScreenUtils.dp2Px(20) / ((float) (1000 / mSpeed / 10)) / 10;
        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_connecting);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    public void show(int delay) {
        setVisibility(VISIBLE);
        if (!isStarted) {
            isStarted = true;
            // The first animated draw waits at least one frame interval.
            postInvalidateDelayed(delay > mSpeed ? delay : mSpeed);
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;
            invalidate();
        }
    }

    public void hide() {
        stop();
        setVisibility(GONE);
    }

    public void releaseResource() {
        hide();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * 设置速度
     * @param speed 每秒移动距离，单位dp
     */
    public void setSpeed(int speed) {
        mEveryStepMoved = ScreenUtils.dp2Px(speed) / ((float) (1000 / mSpeed / 10)) / 10;
        if (isStarted) {
            invalidate();
        }
    }

}
