/*
 * Shows the result of a doll catch as a full-screen activity: the doll's name, picture URL and
 * detail text travel as intent extras from launch to initData. initView binds the views and sets
 * up a looping frame animation, and initData fills the views and schedules a timed chain of
 * animations. Delayed runnables start the first two stages, and each later stage starts from the
 * end listener of the one before. finish adds a fade transition, and onDestroy releases the frame
 * animation view.
 */
package qsbk.app.live.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.plattysoft.leonids.b.AlphaModifier;
import com.plattysoft.leonids.ParticleSystem;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.doll.R;
import qsbk.app.doll.DollUtils;

/**
 * Started as an activity through launch, not shown as a Dialog; its layout supplies the dimmed
 * root, the dialog panel and the views animated below.
 */
public class DollCatchDialog extends BaseActivity {

    private View dialogBg;
    private FrameAnimationView dollBgLight;

    private SimpleDraweeView ivDollPic;
    private TextView tvDollName;
    private TextView tvDollDetail;
    private TextView tvShare;

    /**
     * Kept in fields, not locals, so the share click listener can read mDollName when the button
     * is tapped.
     */
    private String mDollDetail;
    private String mDollName;
    private String mDollPicture;

    /**
     * The extra keys "name", "detail" and "pic" must stay in step with the getStringExtra calls in
     * initData, or the views get null text and picture.
     */
    public static void launch(Context context, String name, String pictureUrl, String detail) {
        Intent intent = new Intent(context, DollCatchDialog.class);
        intent.putExtra("name", name);
        intent.putExtra("detail", detail);
        intent.putExtra("pic", pictureUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_doll_catch_dialog;
    }

    @Override
    protected void initView() {
        setUp();
        dialogBg = $(R.id.dialog_bg);

        dollBgLight = $(R.id.doll_bg_light);
        // Frames come from the "doll_bg_light" assets folder and looping is set now, but play() is
        // only called later, from the sparkle runnable.
        dollBgLight.setFramesInAssets("doll_bg_light");
        dollBgLight.loop(true);

        ivDollPic = $(R.id.doll_pic);

        tvDollName = $(R.id.doll_name);
        tvDollDetail = $(R.id.doll_detail);
        tvShare = $(R.id.tv_share);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // A missing intent ends the screen at once, and every view update and animation is
        // skipped.
        if (null == intent) {
            finish();
        } else {
            mDollDetail = intent.getStringExtra("detail");
            mDollName = intent.getStringExtra("name");
            mDollPicture = intent.getStringExtra("pic");

            DollUtils.loadImage(ivDollPic, mDollPicture, false);
            tvDollName.setText(mDollName);
            tvDollDetail.setText(mDollDetail);
            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new share dialog is built on each tap with the name as it stands at tap
                    // time.
                    new DollShareDialog(getActivity(), mDollName).show();
                }
            });

            // The dialog panel grows from nothing to full size over 320 ms, fast at first and
            // slowing to rest.
            final ObjectAnimator enlargeX = ObjectAnimator.ofFloat(dialogBg, View.SCALE_X, 0f, 1.f);
            final ObjectAnimator enlargeY = ObjectAnimator.ofFloat(dialogBg, View.SCALE_Y, 0f, 1.f);
            final AnimatorSet enlargeDialog = new AnimatorSet();
            enlargeDialog.playTogether(enlargeX, enlargeY);
            enlargeDialog.setInterpolator(new DecelerateInterpolator());
            enlargeDialog.setDuration(320);

            // The picture overshoots in two steps: 0 to 1.6x over 360 ms, then 1.6x back to 1x
            // over 520 ms. AccelerateInterpolator(4) makes the shrink start slowly and snap into
            // place at the end. The whole picture stage takes 880 ms.
            final ObjectAnimator enlargePicX = ObjectAnimator.ofFloat(ivDollPic, View.SCALE_X, 0f, 1.6f);
            final ObjectAnimator enlargePicY = ObjectAnimator.ofFloat(ivDollPic, View.SCALE_Y, 0f, 1.6f);
            final AnimatorSet enlargePic = new AnimatorSet();
            enlargePic.setInterpolator(new DecelerateInterpolator());
            enlargePic.playTogether(enlargePicX, enlargePicY);
            enlargePic.setDuration(360);

            final ObjectAnimator narrowPicX = ObjectAnimator.ofFloat(ivDollPic, View.SCALE_X, 1.6f, 1.0f);
            final ObjectAnimator narrowPicY = ObjectAnimator.ofFloat(ivDollPic, View.SCALE_Y, 1.6f, 1.0f);
            final AnimatorSet narrowPic = new AnimatorSet();
            narrowPic.setInterpolator(new AccelerateInterpolator(4));
            narrowPic.playTogether(narrowPicX, narrowPicY);
            narrowPic.setDuration(520);

            final ObjectAnimator alphaDollName = ObjectAnimator.ofFloat(tvDollName, View.ALPHA, 0f, 1f);
            final ObjectAnimator alphaDollDetail = ObjectAnimator.ofFloat(tvDollDetail, View.ALPHA, 0f, 1f);
            alphaDollName.setDuration(280);
            alphaDollDetail.setDuration(280);

            // The share button pops in 0 to 1.15x over 160 ms, then settles to 1x over 80 ms;
            // playSequentially below runs the two halves as one 240 ms animation.
            final ObjectAnimator scaleShareUpX = ObjectAnimator.ofFloat(tvShare, View.SCALE_X, 0f, 1.15f);
            final ObjectAnimator scaleShareUpY = ObjectAnimator.ofFloat(tvShare, View.SCALE_Y, 0f, 1.15f);
            final AnimatorSet scaleShareUp = new AnimatorSet();
            scaleShareUp.playTogether(scaleShareUpX, scaleShareUpY);
            scaleShareUp.setDuration(160);

            final ObjectAnimator scaleShareDownX = ObjectAnimator.ofFloat(tvShare, View.SCALE_X, 1.15f, 1.0f);
            final ObjectAnimator scaleShareDownY = ObjectAnimator.ofFloat(tvShare, View.SCALE_Y, 1.15f, 1.0f);
            final AnimatorSet scaleShareDown = new AnimatorSet();
            scaleShareDown.playTogether(scaleShareDownX, scaleShareDownY);
            scaleShareDown.setDuration(80);
            final AnimatorSet scaleShare = new AnimatorSet();
            scaleShare.playSequentially(scaleShareUp, scaleShareDown);
            // Only the name fade drives the next stage; the detail fade runs alongside it for the
            // same 280 ms and has no listener.
            alphaDollName.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scaleShare.start();
                    tvShare.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_up).setVisibility(View.VISIBLE);
                }
            });
            // The text fades start only after the picture has settled. The views are made visible
            // just after the alpha animators start, so they show at alpha 0 and not at full
            // opacity.
            final AnimatorSet dollAnim = new AnimatorSet();
            dollAnim.playSequentially(enlargePic, narrowPic);
            dollAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    alphaDollName.start();
                    alphaDollDetail.start();
                    tvDollName.setVisibility(View.VISIBLE);
                    tvDollDetail.setVisibility(View.VISIBLE);
                }
            });

            // Fires when the picture reaches its 1.6x peak, so the light and stars begin 200 ms
            // into the 520 ms shrink.
            enlargePic.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dollBgLight.play();
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(dollBgLight, View.ALPHA, 0f, 1f);
                            alpha.setDuration(360);
                            alpha.start();
                            // Three star bursts leave the dialog panel in different directions: 9
                            // particles at 6 per second between 135 and 225 degrees, 4 at 3 per
                            // second between 315 and 360, and 5 at 3 per second between 0 and 45.
                            // Each star lives 1500 ms, and its alpha changes from 0 to 255 between
                            // 800 ms and 1300 ms of that life.
                            new ParticleSystem(
                                    getActivity()
                                    , 9, R.drawable.live_doll_catch_dialog_star, 1500L)
                                    .setSpeedModuleAndAngleRange(0.09f, 0.1f, 135, 225)
                                    .addModifier(new AlphaModifier(0, 255, 800L, 1300L))
                                    .emit(dialogBg, 6);
                            new ParticleSystem(
                                    getActivity()
                                    , 4, R.drawable.live_doll_catch_dialog_star, 1500L)
                                    .setSpeedModuleAndAngleRange(0.09f, 0.1f, 315, 360)
                                    .addModifier(new AlphaModifier(0, 255, 800L, 1300L))
                                    .emit(dialogBg, 3);
                            new ParticleSystem(
                                    getActivity()
                                    , 5, R.drawable.live_doll_catch_dialog_star, 1500L)
                                    .setSpeedModuleAndAngleRange(0.09f, 0.1f, 0, 45)
                                    .addModifier(new AlphaModifier(0, 255, 800L, 1300L))
                                    .emit(dialogBg, 3);

                        }
                    }, 200);
                }
            });

            // Timeline from initData: dim and panel grow at 320 ms (done at 640), picture starts
            // at 540, peak at 900, sparkles at 1100, picture settled at 1420, texts at full
            // opacity at 1700, share pop done at 1940.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.root_bg).setBackgroundResource(qsbk.app.core.R.color.black_70_percent_transparent);
                    dialogBg.setVisibility(View.VISIBLE);
                    enlargeDialog.start();
                }
            }, 320);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivDollPic.setVisibility(View.VISIBLE);
                    dollAnim.start();
                }
            }, 540);

        }
    }

    /**
     * Overriding finish gives the fade transition to every exit, including the early finish when
     * the intent is null.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(qsbk.app.core.R.anim.trans_fade_in, qsbk.app.core.R.anim.trans_fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dollBgLight is only assigned in initView, so the check keeps release from running on an
        // unset field.
        if (null != dollBgLight) {
            dollBgLight.release();
        }
    }

    /**
     * Immersive status bar mode is turned on here, and the colour below makes that status bar
     * transparent.
     */
    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.transparent;
    }
}
