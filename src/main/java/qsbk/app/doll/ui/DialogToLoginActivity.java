/*
 * Shows a prompt to log in again, with the text taken from the "message" extra; its one button
 * opens the login screen.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.doll.R;

/**
 * 提示重新登录
 */
public class DialogToLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dialog_to_login;
    }

    @Override
    protected void initView() {
        $(R.id.btn_to_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TextView message = $(R.id.tv_message);
        message.setText(getIntent().getStringExtra("message"));
    }

    @Override
    public void onClick(View v) {
        // Finishing after starting LoginActivity keeps the prompt off the back stack.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
