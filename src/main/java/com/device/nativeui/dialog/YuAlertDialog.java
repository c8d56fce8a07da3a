/*
 * Builds an AlertDialog from values collected on its Builder and, once shown, registers it with
 * DialogUtil so the shared list can close it when its activity goes away. The Builder only stores
 * values. create() applies them in one pass: it adds the positive and negative buttons only when a
 * nonzero string resource id was given, and adds a neutral close button unless that was turned
 * off. show() calls super first and registers afterwards.
 */
package com.device.nativeui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.device.nativeui.R;
import com.device.nativeui.util.DialogUtil;

/**
 * The app's alert dialog: title, message or a view of its own, up to two buttons and a close button.
 */
public class YuAlertDialog extends AlertDialog {

    /**
     * Protected, so outside callers get instances through Builder.create().
     */
    protected YuAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // DialogUtil.clear() later forgets this dialog once it no longer shows, or dismisses it if
        // its owner activity is unknown, finishing or destroyed.
        DialogUtil.getInstance().add(this);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View view;
        private boolean closeButtonEnable = true;
        /**
         * These hold string resource ids rather than text, so 0 stands for "no button" and
         * create() tests against it.
         */
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** Whether the dialog offers a button that just closes it; it does unless told otherwise. */
        public Builder setCloseButtonEnable(boolean enable) {
            this.closeButtonEnable = enable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = textId;
            negativeListener = listener;
            return this;
        }

        public YuAlertDialog create() {
            YuAlertDialog dialog = new YuAlertDialog(context);
            // The title is set even when null, which leaves the dialog without a title.
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            // Example: setPositiveButton(R.string.ok, l) stores a nonzero id, so a positive button
            // with that text appears. Without the call the id stays 0 and no button is added.
            if (positiveText != 0) {
                dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText), positiveListener);
            }
            if (negativeText != 0) {
                dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeText), negativeListener);
            }
            if (closeButtonEnable) {
                // With a null listener the button only closes the dialog, since AlertDialog
                // dismisses itself on any button click. The cast picks the OnClickListener
                // overload of setButton over the Message one.
                dialog.setButton(BUTTON_NEUTRAL, context.getString(R.string.yu_dialog_close), (DialogInterface.OnClickListener) null);
            }
            return dialog;
        }
    }
}
