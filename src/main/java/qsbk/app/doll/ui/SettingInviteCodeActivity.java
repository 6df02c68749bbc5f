/*
 * Lets the user enter an invite code and posts it to the server for checking. The submit click
 * copies the text into mCode and rejects empty input with a toast, and submitCode sends mCode as
 * the code parameter while a saving dialog is shown. On success the server's tip, or a default
 * string, is toasted and the field is cleared; on failure the error message is toasted.
 */
package qsbk.app.doll.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.R;

public class SettingInviteCodeActivity extends BaseActivity {

	private View mSubmit;
	private EditText mInviteCode;

	private String mCode;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_invite_code;
	}

	@Override
	protected void initView() {
		setUp();
		mSubmit = $(R.id.setting_submit);
		mInviteCode = $(R.id.et_invite_code);
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copied into mCode because getParams reads the field, not the EditText.
				mCode = mInviteCode.getText().toString();
				if (TextUtils.isEmpty(mCode)) {
					ToastUtils.Short(R.string.setting_invite_code_empty);
				} else {
					submitCode();
				}
			}
		});

	}

	@Override
	protected void initData() {

	}

	private void submitCode() {
		showSavingDialog(R.string.setting_submiting);
		HttpRequester.getInstance().post("https://api.clawgame.example/v1/doll/checkInviteCode", new JsonCallback() {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("code", mCode);
				return param;
			}

			@Override
			public void onSuccess(JSONObject response) {
                // This endpoint's message is under "tip", unlike the feedback screen's "msg".
                String msg = response.optString("tip");
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.Short(msg);
                }else{
                    ToastUtils.Short(R.string.setting_submit_success);
                }
                // Cleared only on success, so a rejected code stays in the box for correction.
                mInviteCode.setText("");
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				ToastUtils.Short(errorMsg);
			}

			@Override
			public void onFinished() {
				hideSavingDialog();
			}

		});
	}
}
