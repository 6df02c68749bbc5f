/*
 * Receives engine callbacks for channel join, first decoded remote video, users joining or
 * leaving, and network quality.
 */
package qsbk.app.live.ui.mic;

public interface EngineEventListener {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onLastmileQuality(int quality);
}
