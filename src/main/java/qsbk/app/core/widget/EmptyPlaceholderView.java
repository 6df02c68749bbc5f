/*
 * A vertical, centered layout built in code, with a ProgressBar above a TextView. Every public
 * state method goes through setContent, which chooses which child shows, sets the text and the tap
 * action, and then makes the whole view visible. When no message is given, showError picks a retry
 * text or a no-network text depending on NetworkUtils.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.core.R;
import qsbk.app.core.utils.NetworkUtils;

/**
 * Stands in for an empty or failed list: a progress bar, a text, or an error that retries on a tap.
 */
public class EmptyPlaceholderView extends LinearLayout {

    public interface OnEmptyClickListener {
        void onEmptyClick(View v);
    }

    private final ProgressBar mProgressBar;
    private final TextView mText;

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        // Both children wrap their content and are centered by the layout's own gravity.
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showProgressBar() {
        setContent(true, null, null);
    }

    /**
     * The color stays on the TextView for later states too, because setContent never resets it.
     */
    public void setTextOnly(String text, int color) {
        mText.setTextColor(color);
        setContent(false, text, null);
    }

    public void showError(Activity activity, int code, OnEmptyClickListener listener) {
        showError(activity, code, null, listener);
    }

    // The message given, else a retry text (naming the network when there is none).
    public void showError(Activity activity, int code, String msg, OnEmptyClickListener listener) {
        if (TextUtils.isEmpty(msg)) {
            // With a network available this uses core_empty_retry, otherwise core_empty_network.
            // An empty msg counts the same as null.
            msg = activity.getString(NetworkUtils.getInstance().isNetworkAvailable() ? R.string.core_empty_retry : R.string.core_empty_network);
        }
        setContent(false, msg, listener);
    }

    public void setEmptyTextAndAction(String text, OnEmptyClickListener listener) {
        setContent(false, text, listener);
    }

    private void setContent(boolean progress, String text, final OnEmptyClickListener listener) {
        mProgressBar.setVisibility(progress ? VISIBLE : GONE);
        // A null text hides the TextView; an empty string keeps it visible but blank.
        mText.setVisibility(text != null ? VISIBLE : GONE);
        mText.setText(text);
        // Without a listener, the view stops taking clicks in progress and text-only states.
        // Setting a non-null listener makes it clickable again.
        if (listener == null) {
            setOnClickListener(null);
            setClickable(false);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEmptyClick(v);
                }
            });
        }
        // Every state change also shows the view; only hide() sets it back to GONE.
        show();
    }
}
