/*
 * Exposes three overloaded call methods to page JavaScript, each narrowing toward the four-string
 * form that passes classname, action, data and callback id to YUBridgeManager.callNative.
 */
package fox.core.view;

import android.webkit.JavascriptInterface;

import fox.core.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XapiCall {
    private static Logger logger = LoggerFactory.getLogger(XapiCall.class);

    @JavascriptInterface
    public boolean call(final String paramJsonData) {
        if (!JsonHelper.isNullObject(paramJsonData)) {
            JSONObject paramJson;
            try {
                paramJson = JsonHelper.parser(paramJsonData);
                return call(paramJsonData, JsonHelper.getValue(paramJson, "callbackid", null));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean call(final String paramJsonData, final String callbackId) {
        JSONObject paramJson;
        // Returns true even when parsing fails, although callNative is then never reached.
        try {
            if (!JsonHelper.isNullObject(paramJsonData)) {
                paramJson = JsonHelper.parser(paramJsonData);
            } else {
                paramJson = null;
            }
            final String classname = JsonHelper.getValue(paramJson, "classname", null);
            final String action = JsonHelper.getValue(paramJson, "action", null);
            final String data = JsonHelper.getValue(paramJson, "data", null);
            call(classname, action, data, callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @JavascriptInterface
    public boolean call(final String classname, final String action, final String data, final String callbackId) {
        // The return value does not reflect the module call's outcome.
        YUBridgeManager.getInstance().callNative(classname, action, data, callbackId);
        return true;
    }
}
