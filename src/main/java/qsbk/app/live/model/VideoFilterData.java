package qsbk.app.live.model;

import android.content.Context;

/**
 * A named video filter the player applies to the stream.
 */
public class VideoFilterData {
    public String name;

    /**
     * Returns a new object on each call, holding just the given name.
     */
    public static VideoFilterData getFilter(Context context, String name) {
        VideoFilterData filter = new VideoFilterData();
        filter.name = name;
        return filter;
    }
}
