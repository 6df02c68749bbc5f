/*
 * Shows a top-anchored result popup in one of two styles: success (code 1, with the returned
 * diamond count) or failure (code 2). initData starts a 5.1-second countdown that shows the
 * seconds left and closes the popup when it ends. The again button sends a doll message for the
 * current user and also closes the popup. Closing only happens while the host activity is resumed,
 * so a time-up that lands while the room is in the background is remembered in mTimeUp and retried
 * when the window regains focus.
 */
package qsbk.app.live.widget;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.doll.R;
import qsbk.app.live.model.DollInfo;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

public class DollResultDialog extends BaseDialog implements View.OnTouchListener {
    private LiveBaseActivity mLiveBaseActivity;
    private CountDownTimer mDollCountDownTimer;
    /**
     * Result code from the constructor: 1 picks the success styling and 2 the failure styling; any
     * other value leaves the layout's own images and visibilities.
     */
    private int mResult;
    /**
     * Set only when the countdown finishes, so onWindowFocusChanged can retry a dismissal that the
     * resumed-check in dismiss refused.
     */
    private boolean mTimeUp;

    private ImageView ivDialogBg;
    private ImageView ivClose;
    private ImageView ivResult;

    private TextView tvTipsSuccess;
    private TextView tvTipsFail;
    private TextView tvDiamondWin;
    private TextView tvTimeCount;
    private LinearLayout llBtnAgain;
    private TextView tvAgain;

    public DollResultDialog(LiveBaseActivity activity, int result) {
        super(activity);
        mLiveBaseActivity = activity;
        mResult = result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_doll_result_dialog;
    }

    @Override
    protected void initView() {
        setUp();

        ivDialogBg = $(R.id.dialog_bg);
        ivClose = $(R.id.iv_up);
        ivResult = $(R.id.iv_result);

        tvTipsSuccess = $(R.id.tips_success);
        tvTipsFail = $(R.id.tips_fail);
        tvDiamondWin = $(R.id.diamond_win);

        tvTimeCount = $(R.id.time_count);
        llBtnAgain = $(R.id.btn_again);
        tvAgain = $(R.id.tv_again);
        // The touch listener only moves the label and returns false, so the click listener set in
        // initData still receives the tap.
        llBtnAgain.setOnTouchListener(this);
    }

    @Override
    protected void initData() {
        if (mResult == 1) {
            llBtnAgain.setBackgroundResource(R.drawable.live_doll_dialog_btn_bg_selector);
            ivDialogBg.setImageResource(R.drawable.live_doll_dialog_bg);
            ivClose.setImageResource(R.drawable.live_doll_dialog_close);
            ivResult.setImageResource(R.drawable.live_doll_bear_success);

            tvTipsFail.setVisibility(View.INVISIBLE);
            tvTipsSuccess.setVisibility(View.VISIBLE);
            tvDiamondWin.setVisibility(View.VISIBLE);

            // With no positive count, the text keeps whatever the layout gives it.
            if (DollInfo.mBackDiamondNum > 0) {
                tvDiamondWin.setText(String.format(Locale.getDefault(), "x%d", DollInfo.mBackDiamondNum));
            }
        } else if (mResult == 2) {
            llBtnAgain.setBackgroundResource(R.drawable.live_doll_dialog_btn_bg_selector2);
            ivDialogBg.setImageResource(R.drawable.live_doll_dialog_bg2);
            ivClose.setImageResource(R.drawable.live_doll_dialog_close2);
            ivResult.setImageResource(R.drawable.live_doll_bear_fail);

            tvTipsFail.setVisibility(View.VISIBLE);
            tvTipsSuccess.setVisibility(View.INVISIBLE);
            tvDiamondWin.setVisibility(View.INVISIBLE);
        }

        // 5100 ms rather than 5000 so the first tick, at about 5100 ms left, reads (5s); integer
        // division then shows 4 at 4600 and 4100 ms, down to (0s) at about 600 ms, with a tick
        // every 500 ms.
        mDollCountDownTimer = new CountDownTimer(5100, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimeCount.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Set before dismiss, because dismiss may be ignored while the activity is paused.
                mTimeUp = true;
                DollResultDialog.this.dismiss();
            }
        };
        mDollCountDownTimer.start();

        llBtnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a doll message for the signed-in user id with argument 1 through the
                // activity, then closes the popup; when the activity is resumed, closing also
                // cancels the countdown.
                mLiveBaseActivity.sendLiveMessageAndRefreshUI(
                        LiveMessage.createDollMessage(AppSession.getInstance().getUserInfoProvider().getUserId(),
                                1));
                dismiss();
            }
        });
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    public void dismiss() {
        // Dismissal, including the timer's cancel, only happens while the activity is resumed and
        // not finishing; otherwise the call is ignored and the dialog stays up (a time-up
        // dismissal is tried again in onWindowFocusChanged when the room comes back).
        if (mLiveBaseActivity != null && !mLiveBaseActivity.isFinishing() && mLiveBaseActivity.isOnResume) {
            if (mDollCountDownTimer != null) {
                mDollCountDownTimer.cancel();
            }
            super.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mTimeUp) {
            dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves the again label down from 8 dp to 12 dp while pressed and back on release or
        // cancel, which gives it a pressed look.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (v.getId() == R.id.btn_again) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvAgain.getLayoutParams();
                    lp.topMargin = ScreenUtils.dp2Px(12);
                    tvAgain.setLayoutParams(lp);
                }
                break;
            }
            case android.view.MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (v.getId() == R.id.btn_again) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvAgain.getLayoutParams();
                    lp.topMargin = ScreenUtils.dp2Px(8);
                    tvAgain.setLayoutParams(lp);
                }
                break;
            }
        }
        return false;
    }
}
