// Stand-in for the Agora RTC SDK (a device SDK, not served by any registry): joins and leaves a channel and
// reports both through the event handler; no media is sent.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Random;

public class RtcEngine {

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private long mJoinTime;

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
        mChannel = channelName;
        mJoinTime = SystemClock.elapsedRealtime();
        mHandler.onJoinChannelSuccess(channelName, uid, (int) (mJoinTime - start));
        return 0;
    }

    public int leaveChannel() {
        if (mChannel != null) {
            mChannel = null;
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinTime) / 1000);
            mHandler.onLeaveChannel(stats);
        }
        return 0;
    }
}
