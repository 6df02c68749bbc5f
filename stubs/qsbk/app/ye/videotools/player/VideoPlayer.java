// Stand-in for the videotools stream player (not served by any registry): a plain renderer that "prepares"
// a non-empty source on the main thread and reports a bad (empty) one through its error listener.
package qsbk.app.ye.videotools.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

public class VideoPlayer {

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer mp);
    }

    public interface OnErrorListener {
        void onError(VideoPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(VideoPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(VideoPlayer mp);
    }

    private static final int INFO_RENDERING_START = 3;
    private static final int ERROR_OPEN = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;
    private Surface mSurface;
    private String mSource;
    private int mWidth, mHeight;
    private boolean mPrepared, mPlaying, mReleased;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** The picture is rendered at the surface's size. */
    public void setSurface(Surface surface, int width, int height) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;
    }

    public void setDataSource(String source) {
        mSource = source;
        mPrepared = false;
    }

    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (TextUtils.isEmpty(mSource) || mSurface == null) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(VideoPlayer.this, ERROR_OPEN, 0);
                    }
                    return;
                }
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(VideoPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, INFO_RENDERING_START, 0);
        }
    }

    public void stop() {
        mPlaying = false;
    }

    public void release() {
        mPlaying = false;
        mPrepared = false;
        mReleased = true;
        mSurface = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public int getVideoWidth() {
        return mPrepared ? mWidth : 0;
    }

    public int getVideoHeight() {
        return mPrepared ? mHeight : 0;
    }

    /** The stand-in draws no picture, so it has no filter to apply. */
    public void setFilter(Object filter, boolean beauty) {
    }

    /** The stand-in plays no sound, so it has no volume to set. */
    public void setVolumeRate(double rate) {
    }
}
