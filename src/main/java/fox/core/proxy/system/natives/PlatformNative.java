/*
 * Answers two platform actions. getVersion returns the app's version name and the locally stored
 * web resource version, both read through AppUtils. exitApp acknowledges first and then asks
 * Platform to close the app.
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform: the app's and the H5 resources' versions, and leaving the app.
 */
public class PlatformNative implements INative {

    @Override
    public void call(String action, String params, ICallback callback) {
        if ("getVersion".equalsIgnoreCase(action)) {
            Context context = Platform.getInstance().getApplicationContext();
            try {
                JSONObject json = new JSONObject();
                json.put("appVersion", AppUtils.getVersionName(context));
                json.put("webVersion", AppUtils.readLocalVersion(context));
                callback.run("0", "", json);
            } catch (JSONException e) {
                callback.run("2", e.getMessage(), "");
            }
        } else if ("exitApp".equalsIgnoreCase(action)) {
            // The reply is sent before exitApp, so the page receives code 0 while the app is still
            // running.
            callback.run("0", "", "");
            Platform.getInstance().exitApp();
        } else {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
        }
    }
}
