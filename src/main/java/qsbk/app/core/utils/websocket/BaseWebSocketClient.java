/*
 * Keeps one WebSocket connection at a time for a subclass that supplies the parsing, the heartbeat
 * message and a log tag. connect() drops any earlier connection and creates a client whose
 * callbacks run on the socket library's thread. Payloads are parsed there, and the open, message
 * and close events are posted to the main thread. post() delivers them only if they belong to the
 * current connection and the attached activity is a SocketListener that is not finishing. Once
 * open, a daemon timer sends a heartbeat every 30 s while that connection stays current.
 */
package qsbk.app.core.utils.websocket;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.LogUtils;

/**
 * Socket client of a live room: sends JSON messages, a heartbeat on a timer, and hands each parsed
 * message to the attached activity (if it implements {@link SocketListener}) on the main thread.
 */
public abstract class BaseWebSocketClient {

    /**
     * Implemented by the attached activity. Its callbacks always run on the main thread.
     */
    public interface SocketListener {
        void onSocketOpen();

        void onSocketMessage(Object message);

        // the connection dropped (not by disconnect())
        void onSocketClose();
    }

    /**
     * 30 000 ms, used as both the first delay and the period of the heartbeat timer.
     */
    private static final long HEART_BEAT_INTERVAL = 30 * 1000;

    /**
     * With getter detection off, serialization writes public fields and annotated members only,
     * and leaves out nulls. Unknown JSON properties are ignored on reading.
     */
    protected final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read at delivery time in post(), so events go to whichever activity is attached when they
     * arrive.
     */
    private BaseActivity mActivity;
    private WebSocketClient mClient;
    private Timer mHeartBeatTimer;

    public void attach(BaseActivity activity) {
        mActivity = activity;
    }

    public void connect(String address) {
        // Nulls mClient before the new client exists, so callbacks still queued from the old one
        // fail the identity checks in post() and startHeartBeat.
        disconnect();
        mClient = new WebSocketClient(URI.create(address)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Passing this lets startHeartBeat ignore an open event from a client that has
                // already been replaced.
                startHeartBeat(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener().onSocketOpen();
                    }
                }, this);
            }

            @Override
            public void onMessage(String message) {
                // Text frames become UTF-8 bytes, so parseMessage handles text and binary frames
                // the same way.
                onMessage(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies the remaining bytes and parses them on the socket thread; only the result
                // is posted. A null result is dropped, and a thrown exception is logged and the
                // frame skipped.
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                try {
                    final Object message = parseMessage(payload);
                    if (message != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener().onSocketMessage(message);
                            }
                        }, this);
                    }
                } catch (Exception e) {
                    LogUtils.e(getTag(), "parse message failed", e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Also fires for the close done in disconnect(). By then mClient is already null,
                // so only drops of the current connection reach onSocketClose.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener().onSocketClose();
                    }
                }, this);
            }

            @Override
            public void onError(Exception ex) {
                LogUtils.e(getTag(), "socket error", ex);
            }
        };
        // The library opens asynchronously, so isConnected() stays false until onOpen.
        mClient.connect();
    }

    public boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    /**
     * Returns false without queuing the message when the socket is not open, or when serialization
     * or sending throws.
     */
    public boolean send(Object message) {
        if (!isConnected()) {
            return false;
        }
        try {
            mClient.send(mObjectMapper.writeValueAsString(message));
            return true;
        } catch (Exception e) {
            LogUtils.e(getTag(), "send failed", e);
            return false;
        }
    }

    /**
     * Synchronized with startHeartBeat, so no timer can start for a client that is being torn
     * down. mClient is cleared before close() so that client's own onClose looks stale.
     */
    public synchronized void disconnect() {
        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel();
            mHeartBeatTimer = null;
        }
        if (mClient != null) {
            WebSocketClient client = mClient;
            mClient = null;
            client.close();
        }
    }

    private synchronized void startHeartBeat(final WebSocketClient client) {
        // Skips the start if the client was replaced before its open event arrived, or if a timer
        // is already running.
        if (client != mClient || mHeartBeatTimer != null) {
            return;
        }
        // A daemon timer thread does not keep the process alive.
        mHeartBeatTimer = new Timer(getTag() + "-heartbeat", true);
        mHeartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick, so a replaced connection stops sending even before its
                // timer is cancelled.
                if (client == mClient) {
                    send(createHeartBeatMessage());
                }
            }
        }, HEART_BEAT_INTERVAL, HEART_BEAT_INTERVAL);
    }

    // Only events of the current connection reach an attached listener.
    private void post(final Runnable runnable, final WebSocketClient client) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Delivery needs all three checks to pass: the same client, an activity that
                // implements SocketListener, and an activity that is not finishing. Otherwise the
                // event is silently dropped.
                if (client == mClient && mActivity instanceof SocketListener && !mActivity.isFinishing()) {
                    runnable.run();
                }
            }
        });
    }

    private SocketListener listener() {
        return (SocketListener) mActivity;
    }

    protected abstract String getTag();

    /**
     * A null result is skipped. An exception is logged and the frame is ignored.
     */
    protected abstract Object parseMessage(byte[] payload) throws Exception;

    protected abstract Object createHeartBeatMessage();
}
