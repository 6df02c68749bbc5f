/*
 * Base of the app's screens. onCreate may colour the status bar, sets the layout and attaches
 * Slidr before initView and initData, so views exist in initView and initData can use them. It
 * also offers a Handler on the creating thread's looper for delayed work, the title bar built by
 * setUp, and one reused progress dialog that onDestroy dismisses.
 */
package qsbk.app.core.ui.base;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

import qsbk.app.core.R;

/**
 * Base of the screens: layout from getLayoutId(), then initView(), then initData().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Handler mHandler = new Handler();
    protected SlidrInterface mSlidrInterface;

    private View.OnClickListener mOnUpClickListener;
    private ProgressDialog mSavingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21, so older devices keep the theme's colour.
        if (isNeedImmersiveStatusBar() && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getImmersiveStatusBarColor()));
        }
        setContentView(getLayoutId());
        mSlidrInterface = Slidr.attach(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this activity's window, so it is dismissed before the activity is
        // torn down.
        hideSavingDialog();
        super.onDestroy();
    }

    /**
     * An unchecked cast: a view of another type fails with ClassCastException at the caller's
     * assignment, and an unknown id gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Posts with no delay; the runnable runs on a later turn of the handler's looper, not inline.
     */
    public void postDelayed(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes pending posts of this runnable, delayed or not.
     */
    public void removeDelayed(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    // Title bar: the layout's android.support.v7.widget.Toolbar with id "toolbar", else one added above the layout
    // (none on immersive screens); its back arrow, and an iv_up of the layout, finish or run the listener of
    // setOnUpClickListener.
    protected void setUp() {
        View.OnClickListener up = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnUpClickListener != null) {
                    mOnUpClickListener.onClick(v);
                } else {
                    finish();
                }
            }
        };
        View upView = $(R.id.iv_up);
        if (upView != null) {
            upView.setOnClickListener(up);
        }
        Toolbar toolbar = $(R.id.toolbar);
        if (toolbar == null) {
            if (isNeedImmersiveStatusBar()) {
                return;
            }
            // Must run after setContentView: the layout is the content frame's first child. It is
            // moved into a vertical column under a new Toolbar, with height 0 and weight 1, so it
            // fills what the toolbar leaves.
            ViewGroup content = $(android.R.id.content);
            View layout = content.getChildAt(0);
            content.removeView(layout);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            toolbar = new Toolbar(this);
            // With this id, a second setUp call finds this toolbar and does not wrap the layout
            // again.
            toolbar.setId(R.id.toolbar);
            toolbar.setBackgroundResource(R.color.color_primary);
            column.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            content.addView(column);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(up);
    }

    public void setOnUpClickListener(View.OnClickListener listener) {
        mOnUpClickListener = listener;
    }

    public void showSavingDialog(int resId) {
        showSavingDialog(getString(resId));
    }

    /**
     * Does nothing on a finishing activity. The dialog is built once and reused, only its message
     * changes; outside taps do not close it.
     */
    public void showSavingDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (mSavingDialog == null) {
            mSavingDialog = new ProgressDialog(this);
            mSavingDialog.setCanceledOnTouchOutside(false);
        }
        mSavingDialog.setMessage(message);
        mSavingDialog.show();
    }

    /**
     * Does nothing when no dialog was ever shown or it is already hidden, so onDestroy can always
     * call it.
     */
    public void hideSavingDialog() {
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.dismiss();
        }
    }

    // A short message at the bottom (a Toast: the design library is not on the classpath).
    public void showSnackbar(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returning true colours the status bar with getImmersiveStatusBarColor and stops setUp from
     * adding a toolbar when the layout has none.
     */
    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    // Colour resource of the status bar on an immersive screen.
    protected int getImmersiveStatusBarColor() {
        return R.color.color_primary_dark;
    }
}
