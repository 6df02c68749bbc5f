/*
 * Holds a SimpleDialog.Builder and asks it for the dialog, passing itself so the button handlers
 * can dismiss it.
 */
package qsbk.app.core.widget;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Shows the dialog of a {@link SimpleDialog.Builder}.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    private SimpleDialog.Builder mBuilder;

    public static DialogFragment newInstance(SimpleDialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity serves as the dialog's context.
        return mBuilder.build(getActivity(), this);
    }
}
