/*
 * Runs an Agora RtcEngine on a looper thread of its own, so that creating, joining, leaving and
 * destroying the engine all happen on one thread. run builds the handler and the engine, then sets
 * mReady and wakes any waiters. A caller must start the thread and return from waitForReady before
 * calling joinChannel, leaveChannel or exit, because these post their work through mWorkerHandler.
 * mEngineConfig is updated on the worker thread, and getEngineConfig hands out that same object.
 */
package qsbk.app.live.ui.mic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.RtcEngine;

/**
 * 连麦引擎工作线程：引擎的创建、进出频道都在这个线程上执行
 */
public class WorkerThread extends Thread {

    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final EngineEventHandler mEngineEventHandler = new EngineEventHandler();

    private Handler mWorkerHandler;
    private RtcEngine mRtcEngine;
    private boolean mReady;

    public WorkerThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        mWorkerHandler = new Handler();
        // The handler and the engine are both set before mReady is set under the lock, so a caller
        // released by waitForReady sees both of them.
        mRtcEngine = RtcEngine.create(mContext, MicConstants.APP_ID, mEngineEventHandler);
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        Looper.loop();
    }

    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, so the engine may not exist yet when this
                // returns.
                return;
            }
        }
    }

    /** Joins on the worker thread; the join is reported to eventHandler(). */
    public void joinChannel(final String channel, final int uid) {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mEngineConfig.mChannel = channel;
                mEngineConfig.mUid = uid;
                // Passes no token. The uid is the one just recorded in mEngineConfig.
                mRtcEngine.joinChannel(null, channel, "", uid);
            }
        });
    }

    public void leaveChannel() {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
                mEngineConfig.reset();
            }
        });
    }

    /** Leaves any channel, destroys the engine and ends the thread. */
    public void exit() {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
                RtcEngine.destroy();
                mRtcEngine = null;
                // Quitting this thread's looper lets Looper.loop in run return, which ends the
                // thread. Work posted after this point never runs.
                Looper.myLooper().quit();
            }
        });
    }

    public RtcEngine getRtcEngine() {
        // Null until run has created the engine, and null again once exit's task has run.
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public EngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }
}
