/*
 * Collects a feedback report made of one category from a fixed list plus free text and posts both
 * to the server. Picking a category in the dialog sets mType and the label; the submit button
 * checks that a category was picked and the text is not empty before submitFeedback sends them.
 * getParams reads mType and mFeedback from the fields when the request is built. A saving dialog
 * covers the request, and on success the server's message, or a default string, is toasted.
 */
package qsbk.app.doll.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.R;

public class SettingFeedbackActivity extends BaseActivity {

    private View mSubmit;
    private TextView mChoose;
    private EditText mDetail;
    /**
     * -1 means no category chosen; otherwise it is the index into mFeedbackType, except that the
     * last entry is stored as 100. Example: the third entry gives 2, the sixth gives 100 rather
     * than 5.
     */
    private int mType = -1;

    private String mFeedback;

    /**
     * The list index becomes feed_type, so inserting or reordering entries changes the codes sent
     * to the server.
     */
    private String[] mFeedbackType = new String[] { "上机后App突然闪退",
            "上机后娃娃机突然中断", "爪子故障，无法正常操控", "摄像头故障，无法使用", "抓到娃娃提示未抓到",
            "其他问题"

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_feedback;
    }

    @Override
    protected void initView() {
        setUp();
        mSubmit = $(R.id.setting_submit);
        mChoose = $(R.id.tv_choose);
        mDetail = $(R.id.et_feedback_detail);
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read before validation so getParams sends exactly the text that was checked.
                mFeedback = mDetail.getText().toString();
                // Type is checked first, so with neither filled in only the type toast appears.
                if (mType < 0) {
                    ToastUtils.Short(R.string.setting_feedback_type_empty);
                } else if (TextUtils.isEmpty(mFeedback)) {
                    ToastUtils.Short(R.string.setting_feedback_detail_empty);
                } else {
                    submitFeedback();
                }
            }
        });
        mChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dia = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                dia.setIcon(R.drawable.ic_launcher);
                dia.setTitle(AppSession.getInstance().getAppContext()
                        .getString(R.string.setting_feedback_type));
                dia.setItems(mFeedbackType, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is stored first so the label lookup works; the swap to 100
                        // happens after the label was already read.
                        mType = which;
                        mChoose.setText(mFeedbackType[mType]);
                        // Matched by text against the last entry, so changing that string in the
                        // array also stops the 100 code.
                        if("其他问题".equals(mFeedbackType[mType])){
                            mType = 100;
                        }
                    }
                });
                dia.show();
            }
        });

    }

    @Override
    protected void initData() {

    }

    private void submitFeedback() {
        showSavingDialog(R.string.setting_submiting);
        // round_id is fixed at 0 in the query string; only feed_type and content go as body
        // parameters.
        HttpRequester.getInstance().post("https://api.clawgame.example/v1/doll/web/feedback?round_id=0", new JsonCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                // Example: the second entry sends "1", the last sends "100".
                param.put("feed_type", String.valueOf(mType));
                param.put("content", mFeedback);
                return param;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A non-empty msg from the server takes precedence over the local success string.
                String tip = response.optString("msg");
                if(!TextUtils.isEmpty(tip)){
                    ToastUtils.Short(tip);
                }else{
                    ToastUtils.Short(R.string.setting_submit_success);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
               ToastUtils.Short(errorMsg);
            }

            @Override
            public void onFinished() {
                // Runs after either outcome here, so the saving dialog is dismissed on success and
                // on failure alike.
                hideSavingDialog();
            }

        });
    }
}
