/*
 * Runs a live room screen around one websocket chat room. initView binds the views and starts
 * watching connectivity and phone calls. doReconnectLiveChatRoom fetches the server address if it
 * is unknown and then connects. onSocketMessage turns each incoming message into a comment, the
 * online count, a room close, a claw result dialog or a mic connection. Connecting is retried when
 * the network returns, 3 s after the socket closes, and when the address lookup succeeds, but only
 * while mLiving is true and a chat room id is set. The stream itself belongs to subclasses through
 * the abstract hooks.
 */
package qsbk.app.live.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiushibaike.statsdk.StatSDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyboardUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.websocket.BaseWebSocketClient;
import qsbk.app.doll.DollUtils;
import qsbk.app.doll.R;
import qsbk.app.live.a.LiveWebSocketClient;
import qsbk.app.live.model.DollInfo;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.OnlineCountMessage;
import qsbk.app.live.model.MicConnectMessage;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.DollStateMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.a.LivingActivityHolder;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.DollCatchDialog;
import qsbk.app.live.widget.DollResultDialog;
import qsbk.app.live.widget.LoadingBar;

/**
 * The live room: the chat room connection and its messages, the mic connection, the room's views,
 * and the hooks a room screen implements.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener,
        BaseWebSocketClient.SocketListener {

    /**
     * Request code that forwardIfNotLogin passes to DollUtils.toLogin.
     */
    private static final int REQUEST_LOGIN = 1001;
    /**
     * Cap on comment views; once it is reached the oldest one is removed for each new comment.
     */
    private static final int MAX_COMMENTS = 100;

    protected CommonVideo mLive;
    protected LiveRoom mLiveRoom;
    protected User mUser;
    protected String mLiveStreamId;
    protected String mLiveChatRoomId;
    protected String mLiveChatRoomServerIp;
    /**
     * Last online count; a value set before initData runs is shown there.
     */
    protected long mOnlineUserCount;
    /**
     * While false, doReconnectLiveChatRoom does nothing, so every retry path is idle.
     */
    protected boolean mLiving;
    /**
     * Grows by one on each doReconnectLive call, and the retry delay is derived from it.
     */
    protected int mLiveRetryCountOnError;
    protected boolean mShowLoadingBackgroundRequired = true;
    protected boolean mToStatLiveData;
    protected double longitude;
    protected double latitude;
    protected String stSource;
    protected int tapIndex;
    /**
     * Public so that outside code can tell whether the room is in the foreground.
     */
    public boolean isOnResume;

    protected TextureView mCameraView;
    protected ImageView ivBackground;
    protected TextView tvStat;
    protected TextView tvOnlineUserCount;
    protected LoadingBar mLoadingBar;
    private ScrollView svComments;
    private LinearLayout llComments;
    private EditText etComment;

    /**
     * Created on the first connect and then reused for every later connect.
     */
    private LiveWebSocketClient mLiveWebSocketClient;
    /**
     * True from joining a mic channel until doMicCloseConfirm leaves it; it keeps a second join or
     * leave from running.
     */
    private boolean mMicConnecting;
    /**
     * The previous network state, kept so the receiver acts only on a change.
     */
    private boolean mNetworkConnected = true;

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtils.getInstance().isNetworkAvailable();
            // Only a change from offline to online reconnects; repeated broadcasts while online do
            // nothing.
            if (connected && !mNetworkConnected) {
                onNetworkConnected();
            }
            mNetworkConnected = connected;
        }
    };

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // OFFHOOK means a call is active and IDLE means it ended; RINGING is ignored.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                onCallOffHook();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                onCallIdle();
            }
        }
    };

    /**
     * Posted with a 1 s delay by showConnectingDelayed, so a short stall does not flash the
     * loading bar.
     */
    private Runnable mShowConnectingRunnable = new Runnable() {
        @Override
        public void run() {
            showConnecting();
        }
    };

    /**
     * Queued by onSocketClose.
     */
    private Runnable mReconnectChatRoomRunnable = new Runnable() {
        @Override
        public void run() {
            doReconnectLiveChatRoom();
        }
    };

    @Override
    protected void initView() {
        mCameraView = $(R.id.camera_view);
        ivBackground = $(R.id.iv_background);
        tvStat = $(R.id.tv_stat);
        tvOnlineUserCount = $(R.id.tv_online_count);
        mLoadingBar = $(R.id.loading_bar);
        svComments = $(R.id.sv_comments);
        llComments = $(R.id.ll_comments);
        etComment = $(R.id.et_comment);

        findViewById(R.id.root).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);

        // Read before registering because the connectivity broadcast is sticky and arrives at
        // once; with the state already current, that first delivery does not count as a reconnect.
        mNetworkConnected = NetworkUtils.getInstance().isNetworkAvailable();
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void initData() {
        mUser = AppSession.getInstance().getUserInfoProvider().getUser();
        // Shows a count that was set before the views existed.
        if (mOnlineUserCount > 0) {
            setOnlineUserCount(mOnlineUserCount);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
    }

    @Override
    public void onBackPressed() {
        // false lets the subclass ask first while a mic connection is active.
        doClose(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                doClose(false);
                break;
            case R.id.btn_send:
                doSendComment();
                break;
            case R.id.root:
                doSingleTap();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued runnables so that none runs against a destroyed screen.
        mHandler.removeCallbacks(mShowConnectingRunnable);
        mHandler.removeCallbacks(mReconnectChatRoomRunnable);
        unregisterReceiver(mNetworkReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Leaves any mic channel before the chat room disconnects; this does nothing when no mic
        // connection is active.
        doMicCloseConfirm();
        doDisconnectLiveChatRoom();
        // Clears the holder's reference to this screen so that it does not outlive it.
        LivingActivityHolder.setLivingActivity(null);
        super.onDestroy();
    }

    // ---- hooks of the room screen ----

    protected abstract void toStartLive();

    /** The stream stops without the live ending (the mic connection takes over, or stop mode). */
    protected abstract void passiveCloseLive();

    /** force null: close at once; false: ask first while a mic connection is on. */
    protected abstract void doClose(Boolean force);

    /** Leaving the chat room: a room's own anchor tells the room it closes. */
    protected abstract void anchorSendExitMsgWhenPull();

    /**
     * Called on a tap on the root view.
     */
    protected abstract void doSingleTap();

    /** The chat room says the room has closed. */
    protected abstract void doLiveClose();

    /**
     * Called from the phone listener when a call becomes active; onCallIdle is called when it
     * ends.
     */
    protected abstract void onCallOffHook();

    protected abstract void onCallIdle();

    /**
     * Called after leaving the mic channel so the subclass can restore the normal stream.
     */
    protected abstract void recoverLiveFromMic();

    public abstract User getLiveUser();

    /**
     * By default only the chat room reconnects; a subclass can override this to restart other
     * parts as well.
     */
    protected void onNetworkConnected() {
        doReconnectLiveChatRoom();
    }

    // ---- room views ----

    protected void showLiveStartLayout() {
        // Marks that the live has started, so the subclass may now send stat data.
        mToStatLiveData = true;
        tvOnlineUserCount.setVisibility(View.VISIBLE);
    }

    protected void showLiveEndLayout() {
        // Disconnects with the exit message, through the no-argument overload.
        hideConnecting();
        doDisconnectLiveChatRoom();
    }

    protected void showLoadingBackground() {
        // Clears the flag so that a subclass checking it shows the background only once.
        mShowLoadingBackgroundRequired = false;
        ivBackground.setVisibility(View.VISIBLE);
    }

    protected void showConnecting() {
        // Showing now, so a pending delayed show is no longer needed.
        mHandler.removeCallbacks(mShowConnectingRunnable);
        mLoadingBar.show(0);
    }

    protected void showConnectingDelayed() {
        postDelayed(mShowConnectingRunnable, 1000);
    }

    protected void hideConnecting() {
        mHandler.removeCallbacks(mShowConnectingRunnable);
        mLoadingBar.hide();
        // isPCLive is always false here, so the background is always hidden.
        if (!isPCLive()) {
            ivBackground.setVisibility(View.GONE);
        }
    }

    /** Doll rooms are camera streams, never a PC's screen. */
    protected boolean isPCLive() {
        return false;
    }

    /** The stream's address and size show only in a debug build. */
    protected boolean isShowLiveInfoRequired() {
        return false;
    }

    /** Retries the stream later, waiting longer after each error (1 s, 2 s, ... up to 5 s). */
    protected void doReconnectLive(Runnable reconnect) {
        // Example: the 1st call waits 1000 ms, the 3rd 3000 ms, and the 7th min(7, 5) * 1000 =
        // 5000 ms.
        mLiveRetryCountOnError++;
        // Removing first leaves at most one retry of this runnable queued.
        mHandler.removeCallbacks(reconnect);
        postDelayed(reconnect, Math.min(mLiveRetryCountOnError, 5) * 1000);
    }

    /**
     * Returns true when the tap was used to close the comment keyboard, telling the caller to do
     * nothing else.
     */
    protected boolean interceptIfShowingCommentOrGift() {
        if (etComment.hasFocus()) {
            etComment.clearFocus();
            KeyboardUtils.hideSoftInput(this);
            return true;
        }
        return false;
    }

    /**
     * Returns true after starting login, in which case the caller should stop its action.
     */
    protected boolean forwardIfNotLogin() {
        if (!AppSession.getInstance().getUserInfoProvider().isLogin()) {
            DollUtils.toLogin(this, REQUEST_LOGIN);
            return true;
        }
        return false;
    }

    /** The room is set to stop mode from outside (LivingActivityHolder). */
    public void setStopLive() {
        passiveCloseLive();
    }

    protected void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String text, int duration) {
        // Empty or null text is skipped, so a string resource that is empty shows no toast.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, duration).show();
        }
    }

    protected void statEvent(String event, String label, String arg1, String arg2, String arg3) {
        StatSDK.onEvent(this, event, label, arg1, arg2, arg3);
    }

    protected void statEventDuration(String event, String label, long duration, String arg1, String arg2, String arg3) {
        // The duration is appended to the label, so label "play" with duration 30 is sent as
        // "play:30".
        StatSDK.onEvent(this, event, label + ":" + duration, arg1, arg2, arg3);
    }

    private void setOnlineUserCount(long count) {
        mOnlineUserCount = count;
        // The count is formatted as an int by the num_people string.
        tvOnlineUserCount.setText(getString(R.string.num_people, (int) count));
    }

    private void addComment(String name, String text) {
        // Example: with 100 comments shown, index 0 is removed and the new one is added, leaving
        // 100.
        if (llComments.getChildCount() >= MAX_COMMENTS) {
            llComments.removeViewAt(0);
        }
        TextView tv = new TextView(this);
        // Without a sender name only the text is shown; otherwise the name and a full-width colon
        // come first.
        tv.setText(TextUtils.isEmpty(name) ? text : name + "：" + text);
        llComments.addView(tv);
        // Posted so the scroll happens after the new line is laid out; scrolling at once would
        // stop short of it.
        svComments.post(new Runnable() {
            @Override
            public void run() {
                svComments.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    // ---- chat room ----

    protected void doSendComment() {
        // Text that is empty after trimming is not sent.
        String text = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        CommentMessage comment = new CommentMessage();
        comment.p = LiveMessage.TYPE_COMMENT;
        comment.m = text;
        // Without a user the comment goes out with u 0 and no name, and it is shown as bare text.
        if (mUser != null) {
            comment.u = mUser.getOriginId();
            comment.n = mUser.name;
            comment.a = mUser.headurl;
        }
        if (sendLiveMessageAndRefreshUI(comment)) {
            // The input is cleared only after a successful send, so unsent text stays for another
            // try.
            etComment.setText("");
        }
    }

    /** Sends a message to the chat room; a sent comment shows at once (the room relays it to the others). */
    public boolean sendLiveMessageAndRefreshUI(LiveMessage message) {
        // A missing client or a failed send shows one toast and returns false.
        if (mLiveWebSocketClient == null || !mLiveWebSocketClient.send(message)) {
            showToast(R.string.live_chat_room_not_connected);
            return false;
        }
        // Only comments are echoed locally; other message types change nothing on screen here.
        if (message instanceof CommentMessage) {
            addComment(message.n, ((CommentMessage) message).m);
        }
        return true;
    }

    protected void getLiveChatRoomServerIp() {
        if (TextUtils.isEmpty(mLiveChatRoomId)) {
            return;
        }
        // Copied so the request uses the room id it started with, even if the field changes.
        final String roomId = mLiveChatRoomId;
        HttpRequester.getInstance().get("https://api.service.example/v1/live/chatroom/ip", new JsonCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", roomId);
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Stores the address and tries the connect again, now with it.
                mLiveChatRoomServerIp = result.optString("ip");
                doReconnectLiveChatRoom();
            }
        });
    }

    /** Connects to the room's chat room unless connected; asks for its address first if unknown. */
    protected void doReconnectLiveChatRoom() {
        // Any queued retry is dropped because a connect is being attempted now.
        mHandler.removeCallbacks(mReconnectChatRoomRunnable);
        // A finishing screen, a live that is not running, no room id or an open connection each
        // end the attempt.
        if (isFinishing() || !mLiving || TextUtils.isEmpty(mLiveChatRoomId)
                || (mLiveWebSocketClient != null && mLiveWebSocketClient.isConnected())) {
            return;
        }
        // The lookup's success calls back into this method, which then connects.
        if (TextUtils.isEmpty(mLiveChatRoomServerIp)) {
            getLiveChatRoomServerIp();
            return;
        }
        // The client is attached to this activity as its listener, along with the image template
        // map.
        if (mLiveWebSocketClient == null) {
            mLiveWebSocketClient = LiveWebSocketClient.create();
            mLiveWebSocketClient.attach(this, ConfigInfoUtil.instance().getImageTemplateMap());
        }
        // Example: server "host" and room "42" connect to "host/room/42".
        mLiveWebSocketClient.connect(mLiveChatRoomServerIp + "/room/" + mLiveChatRoomId);
    }

    protected void doDisconnectLiveChatRoom() {
        doDisconnectLiveChatRoom(true);
    }

    /** sendExitMsg: the anchor's exit message goes out first. */
    protected void doDisconnectLiveChatRoom(boolean sendExitMsg) {
        // Drops a queued retry so that it cannot reconnect right after this disconnect.
        mHandler.removeCallbacks(mReconnectChatRoomRunnable);
        if (mLiveWebSocketClient != null) {
            // The exit message goes out only when asked for and only over an open connection.
            if (sendExitMsg && mLiveWebSocketClient.isConnected()) {
                anchorSendExitMsgWhenPull();
            }
            mLiveWebSocketClient.disconnect();
        }
    }

    @Override
    public void onSocketOpen() {
    }

    /**
     * A retry that fires after the live ended or the screen is finishing is dropped by the checks
     * in doReconnectLiveChatRoom.
     */
    @Override
    public void onSocketClose() {
        // dropped: try again in 3 s
        postDelayed(mReconnectChatRoomRunnable, 3000);
    }

    @Override
    public void onSocketMessage(Object message) {
        // The client delivers LiveMessage subclasses; the cast below each case matches the type p,
        // and any other p is ignored.
        LiveMessage msg = (LiveMessage) message;
        switch (msg.p) {
            case LiveMessage.TYPE_COMMENT:
                addComment(msg.n, (String) msg.getLiveMessageContent());
                break;
            case LiveMessage.TYPE_ONLINE_COUNT:
                setOnlineUserCount(((OnlineCountMessage) msg).c);
                break;
            case LiveMessage.TYPE_CLOSE:
                // The stream stops first, then the subclass shows that the room has closed.
                passiveCloseLive();
                doLiveClose();
                break;
            case LiveMessage.TYPE_DOLL_RESULT:
                onDollResult((DollStateMessage) msg);
                break;
            case LiveMessage.TYPE_MIC_START:
                doMicConnect(((MicConnectMessage) msg).ch, ((MicConnectMessage) msg).id);
                break;
            case LiveMessage.TYPE_MIC_END:
                doMicCloseConfirm();
                break;
        }
    }

    private void onDollResult(DollStateMessage result) {
        // r 1 is a win, so d is kept as the diamonds given back; a loss leaves the stored value
        // unchanged.
        if (result.r == 1) {
            DollInfo.mBackDiamondNum = result.d;
        }
        DollResultDialog dialog = new DollResultDialog(this, result.r);
        // The catch screen follows only a win, and only when the room's doll details are known.
        if (result.r == 1 && mLive != null && mLive.doll_detail != null) {
            final DollInfo doll = mLive.doll_detail;
            // The catch screen opens once the result dialog has closed: opening it at once pauses the room, and
            // the result dialog ignores a dismissal while the room is paused.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    DollCatchDialog.launch(LiveBaseActivity.this, doll.doll_name, doll.doll_pic,
                            getString(R.string.live_doll_catch_detail));
                }
            });
        }
        dialog.show();
    }

    // ---- mic connection ----

    public boolean isMicConnecting() {
        return mMicConnecting;
    }

    /**
     * An active connection or an empty channel ignores the request; the stream stops before the
     * channel is joined.
     */
    private void doMicConnect(String channel, int uid) {
        if (mMicConnecting || TextUtils.isEmpty(channel)) {
            return;
        }
        passiveCloseLive();
        initWorkerThread();
        worker().joinChannel(channel, uid);
        mMicConnecting = true;
    }

    protected void doMicCloseConfirm() {
        if (!mMicConnecting) {
            return;
        }
        // The flag is cleared first so that a nested call does nothing; then the channel is left,
        // the worker released and the stream restored.
        mMicConnecting = false;
        worker().leaveChannel();
        deInitWorkerThread();
        recoverLiveFromMic();
    }
}
