// Stand-in for the Leonids particle library (not served by any registry): a small particle system that
// draws its particles on a view laid over the activity's content and moves them on every frame.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.b.AlphaModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final Activity mActivity;
    private final int mMaxParticles;
    private final Drawable mDrawable;
    private final long mTimeToLive;
    private final List<AlphaModifier> mModifiers = new ArrayList<>();
    private final Random mRandom = new Random();
    private float mSpeedMin, mSpeedMax;
    private int mAngleMin, mAngleMax;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        mActivity = activity;
        mMaxParticles = maxParticles;
        mDrawable = activity.getResources().getDrawable(drawableRedId).mutate();
        mTimeToLive = timeToLive;
    }

    /** Speed in dp per millisecond, angles in degrees (0 to the right, clockwise). */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        mAngleMin = minAngle;
        mAngleMax = maxAngle;
        return this;
    }

    public ParticleSystem addModifier(AlphaModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /** Emits from the emitter's centre, particlesPerSecond at most mMaxParticles alive, until the view goes. */
    public void emit(View emitter, int particlesPerSecond) {
        ViewGroup parent = (ViewGroup) mActivity.findViewById(android.R.id.content);
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        parent.addView(new ParticleField(x, y, particlesPerSecond),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class ParticleField extends View {
        private final float mX, mY;
        private final int mPerSecond;
        private final long mStart = SystemClock.uptimeMillis();
        private final List<float[]> mParticles = new ArrayList<>(); // born (ms after mStart), vx, vy (px per ms)
        private int mEmitted;

        ParticleField(float x, float y, int perSecond) {
            super(mActivity);
            mX = x;
            mY = y;
            mPerSecond = perSecond;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            int due = (int) ((now - mStart) * mPerSecond / 1000) + 1;
            float density = getResources().getDisplayMetrics().density;
            for (; mEmitted < due; mEmitted++) {
                if (mParticles.size() < mMaxParticles) {
                    double angle = Math.toRadians(mAngleMin + mRandom.nextFloat() * (mAngleMax - mAngleMin));
                    float speed = (mSpeedMin + mRandom.nextFloat() * (mSpeedMax - mSpeedMin)) * density;
                    mParticles.add(new float[]{now - mStart, (float) (speed * Math.cos(angle)), (float) (speed * Math.sin(angle))});
                }
            }
            int w = mDrawable.getIntrinsicWidth() / 2;
            int h = mDrawable.getIntrinsicHeight() / 2;
            Iterator<float[]> it = mParticles.iterator();
            while (it.hasNext()) {
                float[] p = it.next();
                long age = now - mStart - (long) p[0];
                if (age > mTimeToLive) {
                    it.remove();
                    continue;
                }
                int alpha = 255;
                for (AlphaModifier modifier : mModifiers) {
                    alpha = modifier.apply(alpha, age);
                }
                int px = (int) (mX + p[1] * age);
                int py = (int) (mY + p[2] * age);
                mDrawable.setBounds(px - w, py - h, px + w, py + h);
                mDrawable.setAlpha(alpha);
                mDrawable.draw(canvas);
            }
            // Asks for the next frame every time, so the field stays in the content view and keeps
            // redrawing after all particles are gone. This stub has no way to stop or remove it,
            // while Leonids provides stopEmitting and cancel.
            postInvalidateOnAnimation();
        }
    }
}
