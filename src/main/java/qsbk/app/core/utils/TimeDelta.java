package qsbk.app.core.utils;

import android.os.SystemClock;

/**
 * A timer started when made.
 */
public class TimeDelta {
    /**
     * elapsedRealtime keeps counting in deep sleep and ignores changes to the wall clock.
     */
    private final long mStart = SystemClock.elapsedRealtime();

    // Milliseconds since creation.
    public long getDelta() {
        return SystemClock.elapsedRealtime() - mStart;
    }
}
