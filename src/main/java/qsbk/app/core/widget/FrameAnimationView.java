/*
 * An ImageView that lists the files in an assets folder, sorts their names, and shows one frame
 * every 60 ms by re-posting mNextFrame on the view. play() restarts from the first frame, and
 * release() stops playback and recycles the current bitmap. Each frame decodes a fresh bitmap and
 * recycles the previous one only after the new one is on screen.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Plays the image frames of an assets folder (in file-name order), once or looping.
 */
public class FrameAnimationView extends ImageView {
    /**
     * 60 ms per frame, about 16 to 17 frames a second.
     */
    private static final long FRAME_DURATION = 60;

    private String mFolder;
    /**
     * Starts empty, so play() before setFramesInAssets stops on the first tick.
     */
    private String[] mFrames = new String[0];
    private boolean mLoop;
    private int mIndex;
    private boolean mPlaying;
    private Bitmap mBitmap;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            // At the end, playback stops if it does not loop or there are no frames; otherwise it
            // wraps to 0. Three frames looping show 0, 1, 2, 0, 1, and so on.
            if (mIndex >= mFrames.length) {
                if (!mLoop || mFrames.length == 0) {
                    mPlaying = false;
                    return;
                }
                mIndex = 0;
            }
            showFrame(mFrames[mIndex++]);
            postDelayed(this, FRAME_DURATION);
        }
    };

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFramesInAssets(String folder) {
        mFolder = folder;
        try {
            mFrames = getContext().getAssets().list(folder);
            // The sort is by string, so "10.png" comes before "2.png"; numeric order needs
            // zero-padded names.
            Arrays.sort(mFrames);
        } catch (Exception e) {
            mFrames = new String[0];
        }
    }

    public void loop(boolean loop) {
        mLoop = loop;
    }

    public void play() {
        // Removing any pending tick stops a second play() from running two chains at once.
        removeCallbacks(mNextFrame);
        mIndex = 0;
        mPlaying = true;
        // The first frame is decoded and shown at once, on the caller's thread.
        mNextFrame.run();
    }

    public void release() {
        mPlaying = false;
        removeCallbacks(mNextFrame);
        // The image is cleared before recycling, so the view never draws a recycled bitmap.
        setImageDrawable(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void showFrame(String name) {
        Bitmap old = mBitmap;
        try {
            InputStream is = getContext().getAssets().open(mFolder + "/" + name);
            mBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // If a frame fails to load, the current image and bitmap stay, and the chain still
            // posts the next frame.
            return;
        }
        setImageBitmap(mBitmap);
        // The old bitmap is recycled only after the new one is set on the view.
        if (old != null) {
            old.recycle();
        }
    }
}
