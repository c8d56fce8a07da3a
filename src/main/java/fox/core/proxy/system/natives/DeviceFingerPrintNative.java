/*
 * Handles only the deviceFingerprintService action. It parses params as JSON, requires appId,
 * userId and riskManageUrl, and passes them with the callback to PluginFingerManger.getDeviceInfo.
 * A missing key or malformed JSON is reported as code "2" with null data; other actions are
 * ignored.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.exception.YUParamsException;
import fox.core.plugin_finger.PluginFingerManger;
import fox.core.proxy.system.INative;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFingerPrintNative implements INative {

    @Override
    public void call(String action, String params, ICallback callback) throws YUParamsException {
        if ("deviceFingerprintService".equalsIgnoreCase(action)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String appId = jsonObject.getString("appId");
                String userId = jsonObject.getString("userId");
                PluginFingerManger.getDeviceInfo(appId, jsonObject.getString("riskManageUrl"), userId, callback);
            } catch (JSONException e) {
                callback.run("2","json params error",null);
                e.printStackTrace();
            }
        }
    }
}
