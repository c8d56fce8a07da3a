/*
 * Share bridge: getShareServices returns ShareTool's service list as JSON when params are empty or
 * name the "Mob" sdkType. sendWithSystem parses a ShareBean from JSON and opens sharing with the
 * given listener.
 */
package fox.core.proxy.system.jsapi;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import fox.core.share.bean.ShareBean;
import fox.core.share.mobshare.ShareActionListener;
import fox.core.share.mobshare.ShareTool;
import fox.core.util.GsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    private static final Class TAG = ShareInfo.class;

    public static String getShareServices(String params) {
        String sdkType = "Mob";
        // Null or empty params skip parsing and keep the "Mob" default. Bad JSON or a missing
        // "sdkType" returns null, as does any other type; the comparison ignores case, so "mob"
        // passes while "wx" does not.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                sdkType = jsonObject.getString("sdkType");
            } catch (JSONException e) {
                return null;
            }
            if (!(sdkType.equalsIgnoreCase("Mob"))) {
                return null;
            }
        }
        return getJsonObjectServices();
    }

    private static String getJsonObjectServices() {

        return GsonHelper.toJsonString(ShareTool.getServices());
    }

    public static void sendWithSystem(String shareJson, final ShareActionListener listener) {
        try {
            ShareBean shareBean = GsonHelper.toJsonObject(shareJson, ShareBean.class);
            ShareTool.showShare(shareBean, listener);
        } catch (JsonSyntaxException e) {
            // A JSON syntax error goes to the listener with code "0" and a "ParamsException"
            // throwable, and ShareTool is not called.
            listener.onError("", "0", new Throwable("ParamsException"));
        }

    }
}
