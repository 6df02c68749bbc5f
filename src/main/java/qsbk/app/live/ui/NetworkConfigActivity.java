/*
 * Lets the user view and replace the API domain. initData fills the field with the domain now in
 * effect, which needs mDomain already set by initView. The save button stores the trimmed text
 * under the doll_api_domain preference, shows a toast and closes the screen. Requests made after
 * that go to the saved domain.
 */
package qsbk.app.live.ui;

import android.view.View;
import android.widget.EditText;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.doll.R;

/**
 * Hidden network settings: the API domain every request goes to.
 */
public class NetworkConfigActivity extends BaseActivity {

    private EditText mDomain;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network_config;
    }

    @Override
    protected void initView() {
        setUp();
        mDomain = $(R.id.et_domain);
        $(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // an empty field goes back to the built-in domain
                PreferenceUtils.instance().putString("doll_api_domain", mDomain.getText().toString().trim());
                ToastUtils.Short("已保存");
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // With an empty saved domain, this shows UrlConstants.DOMAIN.
        mDomain.setText(UrlConstants.getDollApiDomain());
    }
}
