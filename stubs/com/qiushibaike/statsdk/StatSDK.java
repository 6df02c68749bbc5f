// Stand-in for the stats SDK (not served by any registry): events are queued in memory and
// forceReport hands them to the log (there is no stats service here) and clears the queue.
package com.qiushibaike.statsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatSDK {
    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void onEvent(Context context, String event, String label, String arg1, String arg2, String arg3) {
        sEvents.add(event + "|" + label + "|" + arg1 + "|" + arg2 + "|" + arg3);
    }

    public static synchronized void forceReport(Context context) {
        for (String event : sEvents) {
            Log.i("statsdk", event);
        }
        sEvents.clear();
    }
}
