/*
 * Plays a viewer's live stream from a VideoPlayer onto the TextureView surface, and fetches the
 * stream details by creator id when the intent carries no valid live. Playback starts only once
 * the surface exists and the live is marked living. The player listeners either reconnect or
 * switch to the end dialog, depending on mLiving. Leaving the screen schedules the player's
 * release 30 seconds after onStop, and onStart cancels it. Closing goes through doConfirm, which
 * sets the result, broadcasts the exit and finishes.
 */
package qsbk.app.live.ui;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.a.Constants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.net.Response;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.doll.R;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.model.VideoFilterData;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.a.LivingActivityHolder;
import qsbk.app.live.widget.LivePullEndDialog;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class LivePullActivity extends LiveBaseActivity implements EmptyPlaceholderView.OnEmptyClickListener {

    public static final String TAG = LivePullActivity.class.getSimpleName();

    private EmptyPlaceholderView mEmpty;

    /**
     * Created lazily in toStartLive and released and nulled by stopLive(boolean); null means no
     * player exists.
     */
    private VideoPlayer mVideoPlayer = null;
    /**
     * Wraps the TextureView's SurfaceTexture while it is available; toStartLive returns early
     * while this is null.
     */
    private Surface mSurface = null;

    /**
     * Last surface size handed to setSurface; for PC lives the height is recomputed from the width
     * before use.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Set in onCreate and reset to -1 after the first prepare is measured, so the load time is
     * reported once; it also feeds the isPlaying test in toStartLive.
     */
    private long mBeginLoadtime = 0;
    private String mExtraString;

    /**
     * Counts info events with code 2; reported with the watch time in onDestroy.
     */
    private int mBreakPointCount = 0;
    /**
     * onDestroy sends the cannot-pull stat only when this is still false and at least one of the
     * two counters below is nonzero.
     */
    private boolean mHasPrepared = false;
    private int mNotFoundCount = 0;
    private int mTimeOutCount = 0;


    private String mFilterName;
    private boolean mBeauty;

    private LivePullEndDialog mLiveEndDialog;
    private TimeDelta mWatchLiveTime;

    /**
     * Posted 30 s after onStop and removed in onStart; stopLive(false) releases the player but
     * keeps mLiving, so onResume can rebuild playback.
     */
    private Runnable mStopPushRunnable = new Runnable() {
        @Override
        public void run() {
            stopLive(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBeginLoadtime = System.currentTimeMillis();
        mWatchLiveTime = new TimeDelta();
    }

    @Override
    protected void initView() {
        super.initView();

        mEmpty = (EmptyPlaceholderView) findViewById(R.id.empty);

        findViewById(R.id.iv_help).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    private String mLiveUserId, mLivePlatformId;
    private long mLiveUserSource;

    /**
     * Reads the launch extras (creator source defaults to 2, location to NON_LOCATION) and
     * finishes early when there is neither a live video nor a creator id.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mExtraString = intent.getStringExtra("extraString");
            mLive = (CommonVideo) intent.getSerializableExtra("live");
            mLiveUserId = intent.getStringExtra("liveUserId");
            mLiveUserSource = intent.getLongExtra("liveUserSource", 2);
            mLivePlatformId = intent.getStringExtra("livePlatformId");
            longitude = intent.getDoubleExtra("longitude", Constants.NON_LOCATION);
            latitude = intent.getDoubleExtra("latitude", Constants.NON_LOCATION);

            if (intent.getBooleanExtra("fromPush", false)) {
                statEvent("push_follow_live", "click", mLiveUserId, AppSession.getInstance().getUserInfoProvider().getUserOrigin() + "_" + AppSession.getInstance().getUserInfoProvider().getUserId(), "");

            }

            stSource = intent.getStringExtra("stSource");
            tapIndex = intent.getIntExtra("tapIndex", 0);
        }

        // Example: live is null and liveUserId is empty, so finish() runs and no listener or
        // request is set up.
        if ((mLive == null || !mLive.isLiveVideo()) && TextUtils.isEmpty(mLiveUserId)) {
            finish();
            return;
        }

        // The visitor count is copied before super.initData() runs.
        if (mLive != null) {
            mOnlineUserCount = mLive.visitors_count;
        }
        super.initData();

        // 获取美颜状态
        mFilterName = "Nature";
        mBeauty = true;

        // Playback cannot start until this listener supplies a surface, so the first toStartLive
        // call comes from here.
        mCameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Example: a 1080x1920 texture gives mWidth 1080 and mHeight 1920, which
                // setSurface later receives.
                mSurface = new Surface(surfaceTexture);
                mWidth = width;
                mHeight = height;


                showLoadingBackground();
                toStartLive();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }

                // Makes the next toStartLive show the loading background while no surface or
                // stream is present.
                mShowLoadingBackgroundRequired = true;

                // Returning true lets the TextureView release the SurfaceTexture; a new one comes
                // with the next onSurfaceTextureAvailable.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // Both branches can run: a live that is present but not valid is applied at once from the
        // intent data and is also refreshed from the server.
        if (mLive == null || !mLive.isValidLive()) {
            loadLiveData();
        }

        if (mLive != null) {
            toLoadLive();
        }
    }

    /**
     * Uses the platform id as creator_id when present, otherwise the user id. On success it
     * applies the returned live and forces a fresh start. A null body or any failure other than
     * -1500 shows the error placeholder, whose click leads to onEmptyClick.
     */
    private void loadLiveData() {
        tvOnlineUserCount.setVisibility(View.GONE);
        final Map<String, String> params = new HashMap<>();
        params.put("creator_id", !TextUtils.isEmpty(mLivePlatformId) ? mLivePlatformId : mLiveUserId);
        params.put("creator_source", Long.toString(mLiveUserSource));
        HttpRequester.getInstance().get("https://api.service.example/v1/live/stream/detail", new JsonCallback() {
            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.hint_loading);
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(Response.Success response) {
                mLive = response.getResponse(new TypeToken<CommonVideo>() {
                });
                if (mLive != null) {
                    toLoadLive();
                    showLoadingBackground();
                    toStartLive(true);
                    doReconnectLiveChatRoom();
                } else {
                    showLoadingFailedLayout(-1);
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Error code -1500 is handled as the live having ended: the status is set to 0 and
                // the end layout is shown.
                if (-1500 == errorCode) {
                    setLiveRoomStatus();
                    showLiveEndLayout();
                } else {
                    showToast(message);
                    showLoadingFailedLayout(errorCode);
                }
            }

            private void showLoadingFailedLayout(int errorCode) {
                mEmpty.showError(LivePullActivity.this, errorCode, LivePullActivity.this);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        });
    }

    /**
     * Copies the stream and chat room ids, then cancels the notification keyed by the author id
     * cast to int. A status of 0 forces the end dialog; any other status marks the live as living.
     */
    private void toLoadLive() {
        mLiveStreamId = mLive.stream_id;
        mLiveChatRoomId = mLive.room_id;

        AppSession.getInstance().cancelNotification((int) mLive.getAuthorId());

        if ((0 == mLive.status)) {
            showLiveEndLayout(true);
        } else {
            mLiving = true;
            showLiveStartLayout();

            if (isPCLive()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the measured width after the 100 ms delay. Example: a width of
                        // 1080 gives a height of 810, placed at the top below an 88 dp margin.
                        int height = mCameraView.getMeasuredWidth() * 3 / 4;
                        int marginTop = ScreenUtils.dp2Px(88);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
                        lp.gravity = Gravity.TOP;
                        lp.height = height;
                        lp.topMargin = marginTop;
                        mCameraView.setLayoutParams(lp);
                        ivBackground.setImageResource(R.drawable.live_pc_gradient_bg);
                        ivBackground.setVisibility(View.VISIBLE);
                    }
                }, 100);

            }
        }
    }

    @Override
    protected void toStartLive() {
        toStartLive(true);
    }

    /**
     * Called with true to rebuild the player setup, and with false from onResume to resume only
     * when nothing is playing.
     */
    private void toStartLive(boolean firstToStartLive) {
        // While a mic connection is active the player is left untouched and only the connecting
        // indicator is hidden.
        if (isMicConnecting()) {
            hideConnecting();
            return;
        }
        // isPlaying is true only when the retry count is 0 and mBeginLoadtime is 0 or below, that
        // is, after the first measured prepare with no retry pending. Example: retry 0 and
        // mBeginLoadtime -1 give true; retry 2 gives false.
        final boolean isPlaying = !((0 == mLiveRetryCountOnError && mBeginLoadtime > 0) || (mLiveRetryCountOnError > 0));
        if (mShowLoadingBackgroundRequired && (mSurface == null || !isPlaying)) {
            showLoadingBackground();
        }
        // Playback needs a surface, a living stream, and either a resumed screen or a stream
        // already playing, and the activity must not be finishing.
        if (mSurface == null || !mLiving || (!isOnResume && !isPlaying) || isFinishing()) {
            LogUtils.d(TAG, "toStartLive return on Surface:" + mSurface + ", Living:" + mLiving + ", onResume:" + isOnResume + ", isPlaying:" + isPlaying + ", isFinishing:" + isFinishing());
            return;
        }

        // Keeps a healthy stream from restarting on non-forced calls such as onResume; a forced
        // call reconfigures the existing player.
        if (mVideoPlayer != null && mSurface != null && isPlaying && !firstToStartLive) {
            LogUtils.d(TAG, "toStartLive return on Surface:" + mSurface + ", VideoPlayer:" + mVideoPlayer + ", isPlaying:" + isPlaying + ", force:" + firstToStartLive);
            return;
        }

        showConnecting();

        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }

        // VideoPlayer.create() may return null, in which case only a toast is shown.
        if (mVideoPlayer == null) {
            showToast(R.string.video_player_view_create_fail);
            return;
        }

        if (isShowLiveInfoRequired()) {
            tvStat.setVisibility(View.VISIBLE);
            tvStat.setText(mLive.getLiveUrl());
        }

        // A successful prepare clears the retry count. The stream starts only if mLiving is still
        // true, since a close during the prepare leaves it stopped.
        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer mp) {
                mLiveRetryCountOnError = 0;
                mHasPrepared = true;

                hideConnecting();
                if (isShowLiveInfoRequired()) {
                    showToast("Width:" + mVideoPlayer.getVideoWidth() + ", Height:" + mVideoPlayer.getVideoHeight(), Toast.LENGTH_SHORT);
                }
                if (mLiving) {
                    AppSession.getInstance().setLiving(true);

                    // 页面在直播中
                    LivingActivityHolder.setLivingActivity(LivePullActivity.this);

                    // The beauty filter is applied only to streams whose video width is exactly
                    // 320.
                    if (mp.getVideoWidth() == 320) {
                        mp.setFilter(VideoFilterData.getFilter(getActivity(), mFilterName), mBeauty);
                    }
                    mp.start();
                    doReconnectLiveChatRoom();
                }

                // 缓冲第一帧时间
                if (mBeginLoadtime > 0) {
                    if (mUser != null) {
                        // Example: begin 10000 ms, now 12500 ms gives a load time of 2500 ms;
                        // mBeginLoadtime is then set to -1. Without a user the measurement waits
                        // for a later prepare.
                        long loadtime = System.currentTimeMillis() - mBeginLoadtime;
                        LogUtils.d(TAG, "First Ready to watch live begin at: " + mBeginLoadtime + "; loadtime: " + loadtime);
                        if (mLive != null) {
                            statEventDuration("live_pull_load_time", mLive.getLiveUrl(), loadtime,
                                    Long.toString(mUser.getOriginId()), "", "");
                        }
                        mBeginLoadtime = -1;
                    }
                }
            }
        });

        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer mp, int what, int extra) {
                LogUtils.i(TAG, "live pull info what:" + what + " extra:" + extra);
                // Code 2 counts a break point and shows the connecting indicator with a delay;
                // code 3 hides it. Other codes are only logged and reported.
                switch (what) {
                    case 2:
                        mBreakPointCount++;
                        showConnectingDelayed();
                        break;
                    case 3:
                        hideConnecting();
                        break;
                }
                if (mLive != null && mUser != null) {
                    statEvent("live_pull_info", mLive.getLiveUrl(), Long.toString(mUser.getOriginId()),
                            Integer.toString(what), Integer.toString(extra));
                }
            }
        });

        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer mp, int what, int extra) {
                LogUtils.e(TAG, "live pull error what:" + what + " extra:" + extra);
                showConnecting();
                // Codes 3 to 6 either end the room when not living or schedule a reconnect through
                // mLiveReconnectRunnable. Other error codes only show the connecting indicator
                // here.
                switch (what) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:

                        if (!mLiving) {
                            setLiveRoomStatus();
                            showLiveEndLayout();
                        } else {
                            doReconnectLive(mLiveReconnectRunnable);
                        }

                        break;
                }

                // These two extra values feed the counters that decide the cannot-pull stat in
                // onDestroy.
                if (extra == 875574520) {
                    mNotFoundCount++;
                } else if (extra == 110) {
                    mTimeOutCount++;
                }
                if (mLive != null && mUser != null) {
                    statEvent("live_pull_error", mLive.getLiveUrl(), Long.toString(mUser.getOriginId()),
                            Integer.toString(what), Integer.toString(extra));
                }
            }
        });

        // A completed stream is handled like a fatal error: reconnect while living, otherwise end
        // the room.
        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer mp) {
                LogUtils.e(TAG, "live pull error on completion");
                showConnecting();
                if (!mLiving) {
                    setLiveRoomStatus();
                    showLiveEndLayout();
                } else {
                    doReconnectLive(mLiveReconnectRunnable);
                }
            }
        });

        // Example: a width of 1080 gives a height of 810, matching the 4:3 view size set in
        // toLoadLive.
        if (isPCLive()) {
            mHeight = mWidth * 3 / 4;
        }
        // Surface, then source, then prepareAsync must run in this order; playback itself begins
        // in onPrepared.
        mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
        mVideoPlayer.setDataSource(mLive.getLiveUrl());
        mVideoPlayer.prepareAsync();

    }

    @Override
    protected void showLiveEndLayout() {
        showLiveEndLayout(false);
    }

    /**
     * Stops the player and clears mLiving. When not resumed and not forced it finishes instead of
     * showing the dialog. Doll details overwrite the head URL and name on the author object
     * returned by getLiveUser.
     */
    protected void showLiveEndLayout(boolean force) {
        super.showLiveEndLayout();

        stopLive();

        if (isFinishing() || (!isOnResume && !force)) {
            finish();
            return;
        }

        User user = getLiveUser();
        if (mLive != null && mLive.doll_detail != null) {
            user.headurl = mLive.doll_detail.doll_pic;
            user.name = mLive.doll_detail.doll_name;
        }
        mLiveEndDialog = new LivePullEndDialog(this, user, this, mLiveChatRoomId);
        mLiveEndDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes false so an already playing stream is not restarted when the screen returns.
        toStartLive(false);
        doReconnectLiveChatRoom();
    }

    @Override
    protected void passiveCloseLive() {
        stopLive(false);
    }

    @Override
    public void onClick(View v) {
        // Close and confirm skip the login check; the other ids continue only when
        // forwardIfNotLogin() returns false. Send returns before the double-click guard, and every
        // other handled click also reaches super.onClick.
        if ((v.getId() == R.id.btn_close || v.getId() == R.id.btn_confirm) || !forwardIfNotLogin()) {
            if (v.getId() == R.id.btn_send) {
                doSendComment();
                return;
            }

            if (AppSession.isFastDoubleClick()) {
                return;
            }

            if (v.getId() == R.id.btn_confirm) {
                doConfirm();
            } else if (v.getId() == R.id.iv_help) {
                qsbk.app.doll.DollUtils.toOpenLocalWeb(getActivity(), "https://static.service.example/html/dollHelp.html", "");
            }


            super.onClick(v);
        }
    }

    /**
     * A null force closes at once. When a mic connection is active, the live is on and force is
     * false, a confirmation dialog runs toCloseLive on its positive action.
     */
    @Override
    protected void doClose(Boolean force) {
        if (interceptIfShowingCommentOrGift()) {

        } else if (force == null) {
            toCloseLive();
        } else {
            if (isMicConnecting() && mLiving && !force) {

                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);

                        toCloseLive();
                    }
                };

                builder.message(getString(R.string.live_exit_hint)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(qsbk.app.core.R.string.setting_cancel));
                AppSession.showDialogFragment(this, builder);
                return;
            }

            toCloseLive();
        }
    }

    /**
     * Closes the mic, stops and releases the player, disconnects the chat room, then sets the
     * result and finishes through doConfirm.
     */
    public void toCloseLive() {
        doMicCloseConfirm();
        stopLive();
        doDisconnectLiveChatRoom();
        doConfirm();
    }

    @Override
    protected void anchorSendExitMsgWhenPull() {
        if (mLive != null && mLive.author != null && mLive.author.isMe()) {
            sendLiveMessageAndRefreshUI(LiveMessage.createCloseMessage(mUser.getOriginId()));
        }
    }

    @Override
    protected void doSendComment() {
        super.doSendComment();
    }

    @Override
    public qsbk.app.core.model.User getLiveUser() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    protected void doSingleTap() {
        if (forwardIfNotLogin()) {

        } else if (!interceptIfShowingCommentOrGift()) {

        }
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        toStartLive();
    }

    @Override
    protected void doLiveClose() {
        setLiveRoomStatus();
        stopLive();
        showLiveEndLayout(true);
    }

    /**
     * Creates the room and status objects if missing and sets status 0, which doConfirm then
     * reports as liveStatus.
     */
    protected void setLiveRoomStatus() {
        if (mLiveRoom == null) {
            mLiveRoom = new LiveRoom();
        }
        if (mLiveRoom.room_status == null) {
            mLiveRoom.room_status = new LiveRoomStatus();
        }
        mLiveRoom.room_status.status = 0;
    }

    public void doConfirm() {
        doConfirm(true);
    }

    /**
     * Returns at once when already finishing. The same intent is set as the result and then
     * reused, with an action added, as the exit broadcast; liveStatus is -1 when no room status
     * exists.
     */
    public void doConfirm(boolean saveConversation) {
        if (isFinishing()) {
            return;
        }

        // 关注主播了？
        Intent data = new Intent();
        data.putExtra("liveStreamId", mLiveStreamId);
        // live status
        data.putExtra("liveStatus", mLiveRoom != null && mLiveRoom.room_status != null ? mLiveRoom.room_status.status : -1);
        // isFollow
        User u = getLiveUser();
        if (u != null) {
            data.putExtra("isFollowLiveUser", u.is_follow);
        }

        // 当前观看人数
        data.putExtra("liveOnlineUserCount", mOnlineUserCount);
        setResult(RESULT_OK, data);

        data.setAction("qsbk.app.live.EXIT_LIVE");
        sendBroadcast(data);

        if (mLiveEndDialog != null && mLiveEndDialog.isShowing()) {
            mLiveEndDialog.dismiss();
        }

        // Opens the conversation only when extraString is non-empty and saveConversation is true.
        if (!TextUtils.isEmpty(mExtraString) && saveConversation) {
            AppSession.getInstance().getUserInfoProvider().toConversation(this, "live", mExtraString);
        }

        finish();


        //如果是第一个activity，回到首页
        if (isTaskRoot()) {
            AppSession.getInstance().getUserInfoProvider().toMain(this);
        }
    }


    @Override
    public void onDestroy() {
        // Releases the player first, then sends the cannot-pull and break-point stats, and removes
        // pending reconnects before super.onDestroy().
        stopLive();
        ConfigInfoUtil.instance().setUpdateConfigCallback(null);

        // 未拉到直播
        if (!mHasPrepared && (mNotFoundCount > 0 || mTimeOutCount > 0)) {
            if (mLive != null && mUser != null) {
                statEvent("live_cannot_pull", Long.toString(mUser.getOriginId()), mLive.getLiveUrl(),
                        Integer.toString(mNotFoundCount), Integer.toString(mTimeOutCount));
            }
        }

        // 拉直播、断点统计
        if (mToStatLiveData && mLive != null && mUser != null) {
            statEventDuration("live_pull_break_point_count", Long.toString(mUser.getOriginId()),
                    mWatchLiveTime.getDelta(), Integer.toString(mBreakPointCount), mLive.getLiveUrl(), "");
        }

        mHandler.removeCallbacks(mLiveReconnectRunnable);
        super.onDestroy();
    }

    @Override
    protected void onCallOffHook() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolumeRate(0.0);
        }
    }

    @Override
    protected void onCallIdle() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolumeRate(1.0);
        }
    }

    private void stopLive() {
        stopLive(true);
    }

    /**
     * With true the live and session flags are cleared; with false only the player is released, so
     * toStartLive can rebuild it later.
     */
    private void stopLive(boolean stoppedManual) {
        if (stoppedManual) {
            mLiving = false;
            AppSession.getInstance().setLiving(false);
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    private Runnable mLiveReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            toStartLive();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001: when logged in, the user is refreshed and the chat room reconnects with a
        // cleared server IP so it is fetched again; otherwise the screen is force-closed.
        if (requestCode == 1001) {
            if (AppSession.getInstance().getUserInfoProvider().isLogin()) {
                mUser = AppSession.getInstance().getUserInfoProvider().getUser();

                // 重连聊天室
                mLiveChatRoomServerIp = "";
                doDisconnectLiveChatRoom(false);
                getLiveChatRoomServerIp();
            } else {
                doClose(true);
            }
        }
    }

    @Override
    public void onEmptyClick(View v) {
        mEmpty.setVisibility(View.GONE);
        if (mLive == null) {
            loadLiveData();
        }
    }

    @Override
    protected void recoverLiveFromMic() {
        toStartLive();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 30 * 1000 ms is 30 seconds in the background before the player is released.
        postDelayed(mStopPushRunnable, 30 * 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();

        removeDelayed(mStopPushRunnable);
    }

}
