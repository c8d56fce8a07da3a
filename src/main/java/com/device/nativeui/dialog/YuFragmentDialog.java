/*
 * Shows a privacy consent dialog as a DialogFragment and passes its two buttons to the listener
 * set by setOnClickListener. Subclasses change the four texts by overriding texts(), which
 * onCreateDialog reads in the order title, message, negative, positive. showDialog makes the
 * dialog non-cancelable before adding it, so the back key and outside taps do not close it.
 */
package com.device.nativeui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.device.nativeui.R;

/**
 * The privacy agreement dialog: the user agrees (onConfirm) or declines (onCancle); it cannot be dismissed otherwise.
 */
public class YuFragmentDialog extends DialogFragment {

    public interface OnClickListener {
        void onCancle();

        void onConfirm();
    }

    /**
     * When unset, both buttons only close the dialog.
     */
    private OnClickListener onClickListener;

    /** Title, message, decline and agree texts. */
    protected int[] texts() {
        return new int[]{R.string.privacy_title, R.string.privacy_message, R.string.privacy_decline, R.string.privacy_agree};
    }

    public void showDialog(FragmentManager manager, String tag) {
        setCancelable(false);
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, where commit() would throw.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // texts() must return at least four ids: index 0 is the title, 1 the message, 2 the
        // negative button and 3 the positive button.
        int[] texts = texts();
        return new AlertDialog.Builder(getActivity())
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setNegativeButton(texts[2], (dialog, which) -> {
                    if (onClickListener != null) {
                        onClickListener.onCancle();
                    }
                })
                .setPositiveButton(texts[3], (dialog, which) -> {
                    if (onClickListener != null) {
                        onClickListener.onConfirm();
                    }
                })
                .create();
    }
}
