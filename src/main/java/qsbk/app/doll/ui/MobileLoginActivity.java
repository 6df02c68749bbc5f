/*
 * Signs in with phone number and password. Text watchers and focus listeners show each field's
 * clear icon and enable the login button only while both fields have text. A login click checks
 * both fields, then posts the phone and an MD5 hash of the password. On success it replaces the
 * stored account with the returned user, token and usersig. It then rebinds push, reloads config
 * and finishes with RESULT_OK. A RESULT_OK coming back under the register request code also
 * finishes this screen with RESULT_OK.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.Response.Success;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyboardUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.receiver.PushHelper;

/**
 * 手机号登录
 */
public class MobileLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_REGISTER = 1;

    private EditText mPhoneET;
    private ImageView mClearPhoneIV;
    private EditText mPwdET;
    private ImageView mClearPwdIV;
    private Button mLoginBTN;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    protected void initView() {
        mLoginBTN = (Button) findViewById(R.id.btn_login);
        mPhoneET = (EditText) findViewById(R.id.et_phone);
        mPwdET = (EditText) findViewById(R.id.et_pwd);
        mClearPhoneIV = (ImageView) findViewById(R.id.iv_clear);
        mClearPwdIV = (ImageView) findViewById(R.id.iv_clear_pwd);

        mLoginBTN.setOnClickListener(this);
        mClearPhoneIV.setOnClickListener(this);
        mClearPwdIV.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setUp();

        mPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon whenever there is text, even without focus; the focus
                // listener below hides it when focus leaves.
                mClearPhoneIV.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

                setCommitBtnEnable();
            }
        });
        mPhoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mClearPhoneIV.setVisibility(mPhoneET.length() == 0 || !hasFocus ? View.GONE : View.VISIBLE);
            }
        });

        mPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mClearPwdIV.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

                setCommitBtnEnable();
            }
        });
        mPwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mClearPwdIV.setVisibility(mPwdET.length() == 0 || !hasFocus ? View.GONE : View.VISIBLE);
            }
        });

        // Sets the first state of the button; with both fields empty it starts disabled at 0.3
        // alpha.
        setCommitBtnEnable();
    }

    /**
     * Both fields must hold at least one character; a disabled button is dimmed to 0.3 alpha
     * rather than hidden.
     */
    public void setCommitBtnEnable() {
        boolean enable = mPhoneET.length() > 0 && mPwdET.length() > 0;
        mLoginBTN.setEnabled(enable);
        if (!enable) {
            mLoginBTN.setAlpha(0.3f);
        } else {
            mLoginBTN.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                mPhoneET.setText("");
                break;
            case R.id.iv_clear_pwd:
                mPwdET.setText("");
                break;
            case R.id.btn_login:
                // The checks short-circuit, so with an empty phone the password is not checked and
                // only one snackbar shows. The keyboard is hidden either way.
                if (checkPhone() && checkPwd()) {
                    requestLogin();
                }
                KeyboardUtils.hideSoftInput(MobileLoginActivity.this);
                break;
        }
    }

    private void requestLogin() {
        // The input is read once at click time, so edits made while the request is running do not
        // change the values sent.
        final String phone = getPhone();
        final String pwd = getPwd();
        HttpRequester.getInstance().post(UrlConstants.MOBILE_SIGNIN, new JsonCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone_number", phone);
                // The password is sent as its MD5 hash made by Md5Utils, never as typed.
                map.put("password", Md5Utils.encryptMD5(pwd));
                return map;
            }

            @Override
            public void onSuccess(Success result) {
                ToastUtils.Long(R.string.login_success);
                
                User user = result.getResponse("user", new TypeToken<User>(){});
                
                // The old account is cleared before the new user, token and usersig are stored, so
                // nothing from a previous login remains.
                AccountManager.getInstance().clearAccount();
                AccountManager.getInstance().setUser(user);
                AccountManager.getInstance().setToken(result.getSimpleDataStr("token"));
                AccountManager.getInstance().setUserSig(result.getSimpleDataStr("usersig"));

                PushHelper.toBindPush(true);
                ConfigInfoUtil.instance().deleteConfigAndUpdate();

                // The result is set before finish runs, so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onFinished() {
                // Hides the dialog that requestLogin shows, whether the request succeeded or
                // failed.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideSavingDialog();
                    }
                });
            }

            @Override
            public void onFailed(int statusCode, String desc) {
                // The server's description is appended to the failure text.
                showSnackbar("登录失败: " + desc);
            }
        }, "mobile_login", true);
        // Shown right after the request is queued; onFinished takes it down.
        showSavingDialog(getResources().getString(R.string.login_processing));
    }

    private boolean checkPhone() {
        boolean checkPhoneResult = false;
        String phoneText = getPhone();
        if (TextUtils.isEmpty(phoneText)) {
            // Tells the user the field cannot be empty; only emptiness is checked, not the phone
            // format.
            showSnackbar("不能为空");
        } else {
            checkPhoneResult = true;
        }
        return checkPhoneResult;
    }

    public String getPhone() {
        return mPhoneET.getText().toString();
    }

    private boolean checkPwd() {
        boolean checkResult = false;
        String pwdText = getPwd();
        if (TextUtils.isEmpty(pwdText)) {
            showSnackbar("不能为空");
        } else {
            checkResult = true;
        }
        return checkResult;
    }

    public String getPwd() {
        return mPwdET.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under any other request code, or not OK, leave this screen open.
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
