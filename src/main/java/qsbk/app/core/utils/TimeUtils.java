/*
 * Turns a post time in epoch seconds into a short relative label, or a calendar date for old
 * posts.
 */
package qsbk.app.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times.
 */
public class TimeUtils {

    // Time of a post (seconds since the epoch) relative to now.
    public static String getAccuracyTimePostStr(long seconds) {
        // Buckets: under 60 s gives the just-now text, 150 s gives 2 minutes, 7200 s gives 2
        // hours, and 30 days or more gives a yyyy-MM-dd date. A time in the future is negative and
        // falls in the first bucket.
        long delta = System.currentTimeMillis() / 1000 - seconds;
        if (delta < 60) {
            return "刚刚";
        } else if (delta < 3600) {
            return delta / 60 + "分钟前";
        } else if (delta < 24 * 3600) {
            return delta / 3600 + "小时前";
        } else if (delta < 30 * 24 * 3600) {
            return delta / (24 * 3600) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
