/*
 * Wraps ShareInfo in two actions for the page. getShareServices expects JSON array text from
 * ShareInfo and treats null as a data error. sendWithSystem passes the raw params on and answers
 * later from the listener: with the platform name on completion, or code 2 on error.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.ShareInfo;
import fox.core.share.mobshare.ShareActionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share: the share services of this device, and a share through the system chooser.
 */
public class ShareNative implements INative {

    @Override
    public void call(String action, String params, final ICallback callback) {
        try {
            if ("getShareServices".equalsIgnoreCase(action)) {
                String services = ShareInfo.getShareServices(params);
                if (services == null) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
                    return;
                }
                // Services text that is not a JSON array makes the constructor throw. That lands
                // in the outer catch as code 2, not as the data-error code.
                callback.run("0", "", new JSONObject().put("services", new JSONArray(services)));
            } else if ("sendWithSystem".equalsIgnoreCase(action)) {
                ShareInfo.sendWithSystem(params, new ShareActionListener() {
                    @Override
                    public void onComplete(String platform, String shareAction) {
                        try {
                            callback.run("0", "", new JSONObject().put("platform", platform));
                        } catch (JSONException e) {
                            callback.run("2", e.getMessage(), "");
                        }
                    }

                    @Override
                    public void onError(String platform, String shareAction, Throwable throwable) {
                        callback.run("2", throwable.getMessage(), "");
                    }
                });
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (JSONException e) {
            // JSON errors raised inside the share listener are answered there. This catch sees
            // only those from the synchronous part of the call.
            callback.run("2", e.getMessage(), "");
        }
    }
}
