/*
 * A SwitchCompat that passes every checked change to an OnTriggerListener as on() or off(). init()
 * sets the state while the listener is detached, so only changes outside init reach it.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch toggled by a tap; the trigger listener hears each change made by the user.
 */
public class SwitchButton extends SwitchCompat {

    public interface OnTriggerListener {
        void on();

        void off();
    }

    private OnTriggerListener mTriggerListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no listener set, changes are ignored.
                if (mTriggerListener == null) {
                    return;
                }
                if (isChecked) {
                    mTriggerListener.on();
                } else {
                    mTriggerListener.off();
                }
            }
        });
    }

    // Sets the state without telling the listener.
    public void init(boolean on) {
        OnTriggerListener listener = mTriggerListener;
        // Detaching works because the change callback reads the field at call time; the listener
        // is put back right after.
        mTriggerListener = null;
        setChecked(on);
        mTriggerListener = listener;
    }

    public void setTriggerListener(OnTriggerListener listener) {
        mTriggerListener = listener;
    }
}
