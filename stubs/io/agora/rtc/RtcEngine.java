// Stand-in for the Agora RTC SDK (a device SDK, not served by any registry): joins a channel and reports the
// join through the event handler; leaving holds nothing to end; no media is sent.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Random;

public class RtcEngine {

    private final IRtcEngineEventHandler mHandler;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || TextUtils.isEmpty(appId) || handler == null) {
            return null;
        }
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    /** Returns 0, or -2 for an empty channel; uid 0 lets the engine pick one. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return -2;
        }
        long start = SystemClock.elapsedRealtime();
        int uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        // Called before joinChannel returns; Agora reports the join later, on its own thread.
        mHandler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - start));
        return 0;
    }

    public int leaveChannel() {
        return 0;
    }
}
