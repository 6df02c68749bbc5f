/*
 * Abstract base for centered dialogs in the full-screen simple style, built around one confirm
 * button whose click listener the caller supplies. Subclasses supply the layout, which must
 * contain a Button with id btn_confirm.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.doll.R;

public abstract class LiveEndDialog extends BaseDialog
{
    protected Button btnConfirm;
    protected View.OnClickListener mOnConfirmClickListener;

    public LiveEndDialog(Context context, View.OnClickListener onConfirmClickListener)
    {
        super(context, R.style.SimpleDialog_Fullscreen);
        this.mOnConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected int getGravity()
    {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside()
    {
        return false;
    }

    @Override
    protected void initView()
    {
        // findViewById returns null when that view is absent, and the cast fails for a non-Button,
        // so initView breaks on a layout lacking it.
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(mOnConfirmClickListener);

        // Cancelling (back), not just the button, runs the confirm listener once, so closing the
        // dialog always acts as confirming; the listener dismisses the dialog itself.
        this.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                btnConfirm.performClick();
            }
        });
    }
}
