/*
 * Base for custom dialogs, themed SimpleDialog by default. onCreate inflates getLayoutId(),
 * applies getGravity() and cancelOutside(), then calls initView() before initData(), so views
 * looked up in initView are ready when data is bound. Subclasses can call setUp() for a full-width
 * window without a frame.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import qsbk.app.core.R;

/**
 * Base of the dialogs: layout from getLayoutId(), then initView(), then initData().
 */
public abstract class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView, because findViewById and $ look inside it.
        setContentView(getLayoutId());
        getWindow().setGravity(getGravity());
        setCanceledOnTouchOutside(cancelOutside());
        initView();
        initData();
    }

    // A borderless window as wide as the screen; an iv_up of the layout closes the dialog.
    protected void setUp() {
        View up = findViewById(R.id.iv_up);
        if (up != null) {
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        Window window = getWindow();
        // A transparent background and zero decor padding remove the theme's frame, so
        // MATCH_PARENT width reaches the screen edges.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected boolean cancelOutside() {
        return true;
    }
}
