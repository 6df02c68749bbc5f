/*
 * Shows the settings screen: each tappable row goes through one click handler to another screen,
 * the payment flow, a version check or logout, while two switches keep music preferences. Switch
 * state is read from PreferenceUtils in initView with a default of true and written back on every
 * toggle. initData shows the unread dot when the stored "message_unread" count is positive, and
 * opening messages zeroes that count. Logout asks for confirmation, posts a logout request, and
 * clears the local session and moves to the login screen in that request's onFinished.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.view.View;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.doll.R;
import qsbk.app.doll.DollUtils;

/**
 * One click listener serves all eight setting rows and picks the action by view id.
 */
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    private SwitchButton swbBackgroundMusic;
    private SwitchButton swbOperationMusic;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        setUp();

        findViewById(R.id.setting_pay).setOnClickListener(this);
        findViewById(R.id.setting_message).setOnClickListener(this);
        findViewById(R.id.setting_invite_reward).setOnClickListener(this);
        findViewById(R.id.setting_invite_code).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_update).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);

        swbBackgroundMusic = $(R.id.setting_background_music);
        swbOperationMusic = $(R.id.setting_operation_music);
        // Defaults to true, so when the key has never been written both music switches start on.
        swbBackgroundMusic.init(PreferenceUtils.instance().getBoolean(
                "switch_background_music", true));
        // Each toggle writes straight through to preferences and nothing is held in this activity,
        // so the stored key is the only record of the switch state.
        swbBackgroundMusic.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override
            public void on() {
                PreferenceUtils.instance()
                        .putBoolean("switch_background_music", true);
            }

            @Override
            public void off() {
                PreferenceUtils.instance().putBoolean(
                        "switch_background_music", false);
            }
        });
        // Same pattern as the background switch but under its own key, so the two sounds are
        // controlled independently.
        swbOperationMusic.init(PreferenceUtils.instance().getBoolean(
                "switch_operation_music", true));
        swbOperationMusic.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override
            public void on() {
                PreferenceUtils.instance().putBoolean("switch_operation_music",
                        true);
            }

            @Override
            public void off() {
                PreferenceUtils.instance().putBoolean("switch_operation_music",
                        false);
            }
        });
    }

    @Override
    protected void initData() {
        // This only ever turns the dot on; the message row click is the one place here that hides
        // it.
        if (PreferenceUtils.instance().getInt(
                "message_unread", 0) > 0) {
            findViewById(R.id.view_unread).setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_pay:
                AppSession.getInstance().getUserInfoProvider()
                        .toPay(getActivity(),-1);
                break;
            case R.id.setting_message:
                // The dot and the stored count are both cleared before leaving, so coming back
                // here or recreating the screen does not show the dot again until the count is
                // raised elsewhere.
                findViewById(R.id.view_unread).setVisibility(View.GONE);
                PreferenceUtils.instance().putInt(
                        "message_unread", 0);
                startActivity(new Intent(getActivity(),MessageActivity.class));
                break;
            case R.id.setting_invite_reward:
                startActivity(new Intent(getActivity(),SettingInviteRewardActivity.class));
                break;
            case R.id.setting_invite_code:
                startActivity(new Intent(getActivity(),SettingInviteCodeActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(getActivity(),SettingFeedbackActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(getActivity(),SettingAboutActivity.class));
                break;
            case R.id.setting_update:
                DollUtils.checkVersionUpdate(this,true);
                break;
            case R.id.setting_logout:
                doLogout();
                break;
        }
    }

    /**
     * Builds a confirm dialog in which only the positive action starts the network logout; the
     * negative action just calls the superclass.
     */
    private void doLogout(){
        SimpleDialog.Builder builder = new SimpleDialog.Builder(
                R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                // The saving dialog stays up until onFinished hides it.
                showSavingDialog(R.string.setting_logout_processing);
                qsbk.app.core.net.HttpRequester.getInstance().post("https://api.clawgame.example/v1/doll/user/logout",
                        new JsonCallback() {
                            @Override
                            public void onFinished() {
                                hideSavingDialog();
                                // Order matters: the local session is cleared before the login
                                // screen opens, and setResult(RESULT_OK) is set before finish() so
                                // the result reaches the caller.
                                DollUtils.doLogout();
                                setResult(RESULT_OK);
                                DollUtils.toLogin(SettingActivity.this);
                                finish();
                            }
                        }, "logout", true);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        // The confirm and cancel labels map to onPositiveActionClicked and onNegativeActionClicked
        // above.
        builder.message(getString(R.string.setting_logout_hint))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppSession.showDialogFragment(this, builder);
    }
}
