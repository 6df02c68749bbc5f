// Stand-in for the Leonids particle library (not served by any registry): the alpha modifier.
package com.plattysoft.leonids.b;

public class AlphaModifier {

    private final int mInitialValue;
    private final int mFinalValue;
    private final long mStartTime;
    private final long mEndTime;

    public AlphaModifier(int initialValue, int finalValue, long startMillis, long endMillis) {
        mInitialValue = initialValue;
        mFinalValue = finalValue;
        mStartTime = startMillis;
        mEndTime = endMillis;
    }

    /** The alpha of a particle of this age: unchanged before the start, the final value after the end. */
    public int apply(int alpha, long age) {
        // Before the start this keeps the alpha it is given, where Leonids sets the initial value.
        if (age < mStartTime) {
            return alpha;
        }
        if (age >= mEndTime) {
            return mFinalValue;
        }
        float f = (float) (age - mStartTime) / (mEndTime - mStartTime);
        return (int) (mInitialValue + (mFinalValue - mInitialValue) * f);
    }
}
