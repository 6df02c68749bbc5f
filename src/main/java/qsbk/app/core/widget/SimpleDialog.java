/*
 * A plain AlertDialog described by a Builder that collects a style, title, message and button
 * labels. build() adds each button only when its label is set and sends clicks to overridable
 * handlers that receive the hosting DialogFragment. The default handlers just dismiss that
 * fragment.
 */
package qsbk.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A message dialog with a title and two buttons, described by its {@link Builder} and shown by
 * {@link DialogFragment}.
 */
public class SimpleDialog {

    /**
     * Subclass this, for example anonymously, to override the click handlers; build() calls them
     * through this instance.
     */
    public static class Builder {
        private final int mStyle;
        private String mTitle;
        private String mMessage;
        private String mPositive;
        private String mNegative;

        /**
         * Used as the theme of the AlertDialog.Builder.
         */
        public Builder(int style) {
            mStyle = style;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(String text) {
            mPositive = text;
            return this;
        }

        public Builder negativeAction(String text) {
            mNegative = text;
            return this;
        }

        // Override to act on the buttons; these close the dialog.
        public void onPositiveActionClicked(DialogFragment fragment) {
            // Dismissing with state loss allowed avoids an exception if the click arrives after
            // the host has saved its state.
            fragment.dismissAllowingStateLoss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }

        public Dialog build(Context context, final DialogFragment fragment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, mStyle)
                    .setTitle(mTitle)
                    .setMessage(mMessage);
            // A null label leaves that button out, so the dialog has zero, one or two buttons.
            if (mPositive != null) {
                builder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls go through the Builder, so a subclass's override runs with the
                        // fragment captured in build().
                        onPositiveActionClicked(fragment);
                    }
                });
            }
            if (mNegative != null) {
                builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeActionClicked(fragment);
                    }
                });
            }
            return builder.create();
        }
    }
}
