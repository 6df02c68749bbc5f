/*
 * Activity base that owns one engine worker thread and exposes its engine, config and event
 * handler to subclasses. initWorkerThread must run first; until then the accessors fall back to
 * null, an empty channel or uid 0.
 */
package qsbk.app.live.ui.mic;

import io.agora.rtc.RtcEngine;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * 持有连麦引擎工作线程的activity基类
 */

public abstract class MicConnectBaseActivity extends BaseActivity {

    private WorkerThread mWorkerThread;

    protected synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            // Blocks the caller until the thread is ready, so the engine can be used once this
            // returns.
            mWorkerThread.waitForReady();
        }
    }

    protected synchronized void deInitWorkerThread() {
        if (mWorkerThread != null) {
            mWorkerThread.exit();
            try {
                // Waits for the old thread to end before clearing the field, so a later init
                // cannot overlap it.
                mWorkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mWorkerThread = null;
        }
    }

    protected synchronized WorkerThread worker() {
        return mWorkerThread;
    }

    protected RtcEngine rtcEngine() {
        return worker() != null ? worker().getRtcEngine() : null;
    }

    protected final EngineConfig config() {
        return worker() != null ? worker().getEngineConfig() : null;
    }

    protected String getConfigChannel() {
        EngineConfig config = config();
        return config != null ? config.mChannel : "";
    }

    protected int getConfigUid() {
        EngineConfig config = config();
        return config != null ? config.mUid : 0;
    }

    protected void setConfigUid(int uid) {
        EngineConfig config = config();
        if (config != null)
            config.mUid = uid;
    }

    protected final EngineEventHandler event() {
        // Has no null fallback, so it needs initWorkerThread to have run.
        return worker().eventHandler();
    }

}
