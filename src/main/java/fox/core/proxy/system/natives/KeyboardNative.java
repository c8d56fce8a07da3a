/*
 * Shows or hides the soft keyboard of the top recorded activity. The action is checked before the
 * activity. The keyboard work is then posted to the UI thread, which answers code 0 afterwards.
 * Unlike the other bridges here, the class does not implement INative, and its call also takes a
 * callbackId.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;

/**
 * Keyboard: shows or hides the soft keyboard of the page's screen.
 */
public class KeyboardNative {

    public void call(final String action, String params, String callbackId, final ICallback callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (!"show".equalsIgnoreCase(action) && !"hide".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        if (activity == null) {
            callback.run("2", "Activity is null", "");
            return;
        }
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // When no view has focus, the decor view is used instead, so hiding still has a
                // window token to work with.
                View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
                if ("show".equalsIgnoreCase(action)) {
                    view.requestFocus();
                    // SHOW_IMPLICIT is only a request, so the system may keep the keyboard hidden
                    // while code 0 is still sent.
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                callback.run("0", "", "");
            }
        });
    }
}
