package qsbk.app.live.ui.mic;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 连麦引擎的事件回调（工作线程交给引擎）
 */
public class EngineEventHandler extends IRtcEngineEventHandler {
}
