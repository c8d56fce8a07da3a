/*
 * Tells the page whether fingerprint checking is usable and runs a check. Support requires the
 * service, detected hardware and at least one enrolled finger, and it is computed on every call
 * before the action is matched. verify is posted to the UI thread, where it shows a dialog titled
 * by the page and starts authenticate at the same time. Success, a terminal error or a dismissal
 * each try to answer, and a shared flag lets only the first one reach the page.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TouchId: whether the device can check a fingerprint, and a check through the system's
 * FingerprintManager while a dialog with the page's title asks for the finger.
 */
public class FingerNative implements INative {

    @Override
    public void call(String action, String params, final ICallback callback) {
        Context context = Platform.getInstance().getApplicationContext();
        final FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        final boolean support = manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        try {
            if ("isSupport".equalsIgnoreCase(action)) {
                callback.run("0", "", new JSONObject().put("support", support));
            } else if ("verify".equalsIgnoreCase(action)) {
                final String title = JsonHelper.getValue(JsonHelper.parser(params), "title", "");
                final Activity activity = Platform.getInstance().getTopRecordActivity();
                // Both failures use code 2, but the message tells the page whether support or the
                // activity was missing; support is tested first.
                if (!support || activity == null) {
                    callback.run("2", support ? "Activity is null" : "fingerprint not supported", "");
                    return;
                }
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        verify(activity, manager, title, callback);
                    }
                });
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
        }
    }

    /** One answer a check: a finger that is not recognised leaves the system listening. */
    private void verify(Activity activity, FingerprintManager manager, String title, final ICallback callback) {
        // Cancelling this signal stops the pending authenticate call. This is how closing the
        // dialog ends the scan.
        final CancellationSignal signal = new CancellationSignal();
        // A one-element array lets the anonymous listeners share and change the flag. All of them
        // run on the main thread, because verify runs there and authenticate gets a null handler.
        final boolean[] answered = {false};
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Dismissal covers the cancel button, back and outside touches. If no result has arrived
        // yet, the scan is stopped and cancel is answered.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!answered[0]) {
                    answered[0] = true;
                    signal.cancel();
                    callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                }
            }
        });
        dialog.show();
        // With a null crypto object only the finger is checked and no key is unlocked. The flags
        // argument is 0.
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                answer("0", "");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors end the check, including the one reported after signal.cancel(). The flag
                // already set by the dismiss listener blocks that second answer.
                answer("2", String.valueOf(errString));
            }

            private void answer(String code, String msg) {
                if (!answered[0]) {
                    answered[0] = true;
                    // The flag is set before dismiss, so the dismiss listener that this call
                    // triggers does not also answer cancel.
                    dialog.dismiss();
                    callback.run(code, msg, "");
                }
            }
        }, null);
    }
}
