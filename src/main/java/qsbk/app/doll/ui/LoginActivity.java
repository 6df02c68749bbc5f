/*
 * Sign-in screen that starts third-party or phone sign-in from its buttons and, once the server
 * accepts the credentials, stores the account and opens the main screen. onClick disables the
 * buttons and shows a waiting dialog, then hands off to the bind methods inherited from the base
 * activity. onResume and regaining window focus re-enable the buttons and drop the dialog when the
 * user comes back. requestBind sends the collected token, sns, openid and expires values to the
 * sign-in endpoint. A hidden tap counter on one view opens the network settings screen after ten
 * quick taps.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.net.Response;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.live.ui.NetworkConfigActivity;

/**
 * 登录界面
 */
public class LoginActivity extends BaseBindActivity implements View.OnClickListener {
    /**
     * 注册成功请求码
     */
    protected static final int REQUEST_CODE_REGISTER = 1;
    /**
     * 完善信息成功请求码
     */
    private static final int REQUEST_CODE_INFO_COMPLETE = 1000;

    // 用户协议
    private TextView mUserProtocolTV;

    private LinearLayout mLoginWechatLL;
    private LinearLayout mLoginSinaLL;
    private LinearLayout mLoginQQLL;
    private LinearLayout mLoginQiubaiLL;

    private String TAG = getClass().getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mUserProtocolTV = (TextView) findViewById(R.id.user_protocol);
        mUserProtocolTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLoginWechatLL = (LinearLayout) findViewById(R.id.btn_wechat);
        mLoginSinaLL = (LinearLayout) findViewById(R.id.btn_sina);
        mLoginQQLL = (LinearLayout) findViewById(R.id.btn_qq);
        mLoginQiubaiLL = (LinearLayout) findViewById(R.id.btn_qiubai);

        mUserProtocolTV.setOnClickListener(this);
        mLoginWechatLL.setOnClickListener(this);
        mLoginSinaLL.setOnClickListener(this);
        mLoginQQLL.setOnClickListener(this);
        mLoginQiubaiLL.setOnClickListener(this);

        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.click_view).setOnClickListener(this);
        findViewById(R.id.phone).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        registerReceiver(mWechatReceiver, new IntentFilter("remix_login"));
    }

    /**
     * Sends the inherited token, sns, openid and expires values, with a Source header made of
     * "android_" and the system version.
     */
    @Override
    protected void requestBind(int origin) {
        // The progress dialog shows only after 200ms, and only if the activity is not finishing,
        // so a fast response shows no dialog; onFinished drops it if it has not run yet.
        final Runnable showDialog = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showSavingDialog(R.string.login_processing);
                }
            }
        };
        mHandler.postDelayed(showDialog, 200);

        HttpRequester.getInstance().post("https://api.sample-host.example/v1/doll/signin", new JsonCallback() {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Source", "android" + "_" + DeviceUtils.getSystemVersion());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("sns", sns);
                map.put("openid", openid);
                map.put("expires", Long.toString(expires));
                return map;
            }

            @Override
            public void onSuccess(Response.Success response) {
                ToastUtils.Long(R.string.login_success);
                User user = response.getResponse("user", new TypeToken<User>() {
                });
                // The old account is cleared first, and then the user, token and user signature
                // from the response are stored.
                AccountManager.getInstance().clearAccount();
                AccountManager.getInstance().setUser(user);
                AccountManager.getInstance().setToken(response.getSimpleDataStr("token"));
                AccountManager.getInstance().setUserSig(response.getSimpleDataStr("usersig"));

                toPushUserBind();
                // After the account is stored, the cached config is deleted and refreshed, the
                // main screen opens, and RESULT_OK is set for the caller.
                ConfigInfoUtil.instance().deleteConfigAndUpdate();
                AppSession.getInstance().getUserInfoProvider().toMain(getActivity());
                setResult(RESULT_OK);
                // finish is posted instead of called directly, so it runs on a later pass of the
                // message queue, after this callback returns.
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }
                );
            }

            @Override
            public void onFinished() {
                mHandler.removeCallbacks(showDialog);
                hideSavingDialog();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // On failure, the server's message is shown, and onFinished still removes the
                // dialog.
                showSnackbar(errMsg);
            }
        }, "Third_Part_Login", true);
    }

    @Override
    public void onClick(View v) {
        // Every tap except the agreement link and the hidden tap target shows a waiting dialog;
        // the default branch hides it again for any other id.
        if (v.getId() != R.id.user_protocol && v.getId() != R.id.click_view) {
            showSavingDialog(getResources().getString(R.string.login_ready));
        }
        // 点击时先取消点击
        mUserProtocolTV.setClickable(false);
        // These become clickable again in onResume and when the window regains focus.
        mLoginWechatLL.setClickable(false);
        mLoginSinaLL.setClickable(false);
        mLoginQQLL.setClickable(false);

        switch (v.getId()) {
            case R.id.btn_wechat:
            case R.id.login_wechat:
                toBindWechat();
                break;
            case R.id.btn_qq:
                toBindQQ();
                break;
            case R.id.btn_sina:
                toBindSina();
                break;
            case R.id.btn_qiubai:
                toBindQiubai();
                break;
            case R.id.user_protocol:
                qsbk.app.doll.DollUtils.toOpenLocalWeb(getActivity(), "https://static.sample-host.example/html/dollPolicy.html", "");
                break;
            case R.id.phone:
                Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
                // Request code 0 is one of the codes onActivityResult accepts, so a successful
                // phone sign-in also opens the main screen.
                startActivityForResult(intent, 0);
                break;
            case R.id.click_view:
                // 连续快速点击10次打开网络配置页
                long now = System.currentTimeMillis();
                iconClickTimes++;
                if (iconClickTimes == 1) {
                    iconStartClickTime = now;
                }
                // A tap more than 500 ms after the last one, or over 5 s after the run began,
                // restarts the count. For example, taps 300 ms apart reach ten after 2.7 s and
                // open the page.
                if ((now - iconLastClickTime > 500) || now - iconStartClickTime > 5000) {
                    // After this reset this tap counts as the first and restarts the 5s window.
                    iconClickTimes = 1;
                    iconStartClickTime = now;
                }
                if (iconClickTimes >= 10) {
                    // The count restarts at zero, so opening the page again takes another ten
                    // taps.
                    iconClickTimes = 0;
                    startActivity(new Intent(getActivity(), NetworkConfigActivity.class));
                }
                iconLastClickTime = now;
                break;
            default:
                hideSavingDialog();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a sign-in screen drops the waiting dialog and restores the buttons that
        // onClick disabled.
        hideSavingDialog();
        mUserProtocolTV.setClickable(true);
        mLoginWechatLL.setClickable(true);
        mLoginSinaLL.setClickable(true);
        mLoginQQLL.setClickable(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus restores the buttons; losing focus leaves them as they are.
        if (hasFocus) {
            hideSavingDialog();
            mUserProtocolTV.setClickable(true);
            mLoginWechatLL.setClickable(true);
            mLoginSinaLL.setClickable(true);
            mLoginQQLL.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from sign-up (1), info completion (1000) or phone sign-in (0) with RESULT_OK all
        // finish this screen the same way; any other result keeps it open.
        if ((requestCode == REQUEST_CODE_INFO_COMPLETE || requestCode == REQUEST_CODE_REGISTER || requestCode == 0) && resultCode == RESULT_OK) {
            AppSession.getInstance().getUserInfoProvider().toMain(getActivity());
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.color_primary;
    }

    /**
     * Hidden tap counter state: taps in the current run, the time of the last tap, and the time of
     * the run's first tap, in milliseconds.
     */
    private int iconClickTimes = 0;
    private long iconLastClickTime = 0;
    private long iconStartClickTime = 0;
}
