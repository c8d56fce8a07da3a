/*
 * Opens the liveness screen FmpColorfulActivity from the top recorded activity and turns its
 * outcome into one answer. ActResultRequest carries the result back to the anonymous callback.
 * That callback checks the request code, treats any non-OK result or a missing intent as cancel,
 * and parses the EXTRA_RESULT string as the JSON payload for code 0.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Intent;

import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.utils.ActResultRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face: the Megvii liveness screen; the page gets what the screen returns, or the cancel code.
 */
public class FaceNative implements INative {
    /**
     * Request code passed to startForResult and checked again in the result callback, so the two
     * uses must stay equal.
     */
    private static final int REQUEST_FACE = 30;

    @Override
    public void call(String action, String params, final ICallback callback) {
        if (!"faceVerify".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null) {
            callback.run("2", "Activity is null", "");
            return;
        }
        Intent intent = new Intent(activity, FmpColorfulActivity.class);
        ActResultRequest.init().startForResult(activity, intent, REQUEST_FACE, new ActResultRequest.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_FACE) {
                    return;
                }
                // Any result code other than RESULT_OK, or an OK result that carries no intent,
                // reaches the page as the cancel code, not as an error.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                    return;
                }
                try {
                    // When the result text is not a JSON object, the constructor throws and the
                    // page gets code 2 with the parser's message.
                    callback.run("0", "", new JSONObject(data.getStringExtra(FmpColorfulActivity.EXTRA_RESULT)));
                } catch (JSONException e) {
                    callback.run("2", e.getMessage(), "");
                }
            }
        });
    }
}
