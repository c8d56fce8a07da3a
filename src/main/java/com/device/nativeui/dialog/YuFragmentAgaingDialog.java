package com.device.nativeui.dialog;

import com.device.nativeui.R;

/**
 * The privacy dialog shown after a decline: exit (onCancle) or read the agreement again (onConfirm).
 */
public class YuFragmentAgaingDialog extends YuFragmentDialog {

    /**
     * This interface has the same two callbacks, so callers can type a listener for this dialog.
     */
    public interface OnClickListener extends YuFragmentDialog.OnClickListener {
    }

    @Override
    protected int[] texts() {
        // The order matches YuFragmentDialog.texts(): title, message, exit, review.
        return new int[]{R.string.privacy_again_title, R.string.privacy_again_message, R.string.privacy_again_exit, R.string.privacy_again_review};
    }
}
