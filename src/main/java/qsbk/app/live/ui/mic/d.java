package qsbk.app.live.ui.mic;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 连麦引擎事件分发：把引擎的回调转给注册的监听者（在工作线程上回调）
 */
public class d extends IRtcEngineEventHandler {

    private final CopyOnWriteArrayList<a> mHandlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(a handler) {
        mHandlers.addIfAbsent(handler);
    }

    public void removeEventHandler(a handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (a handler : mHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (a handler : mHandlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (a handler : mHandlers) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (a handler : mHandlers) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        for (a handler : mHandlers) {
            handler.onLastmileQuality(quality);
        }
    }
}
