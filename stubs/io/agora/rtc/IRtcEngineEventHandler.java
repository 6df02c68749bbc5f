// Stand-in for the Agora RTC SDK (a device SDK, not served by any registry): the engine's event handler.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }
}
