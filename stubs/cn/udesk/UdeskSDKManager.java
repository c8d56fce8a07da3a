// Stand-in for the Udesk customer-service SDK (cn.udesk.UdeskSDKManager): keeps its keys and push status on the device, opens the chat screen.
package cn.udesk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

import cn.udesk.activity.UdeskChatActivity;

public class UdeskSDKManager {
    private static final UdeskSDKManager instance = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("udesk_sdk", Context.MODE_PRIVATE);
    }

    public void initApiKey(Context context, String domain, String appKey, String appId) {
        prefs(context).edit().putString("domain", domain).putString("appkey", appKey).putString("appid", appId).apply();
    }

    public void setRegisterId(Context context, String registerId) {
        prefs(context).edit().putString("register_id", registerId).apply();
    }

    /** Opens the chat for the customer with this token; userInfo holds at least nick_name, fields the work-order fields. */
    public void entryChat(Context context, String sdkToken, Map<String, String> userInfo, Map<String, String> fields) {
        prefs(context).edit().putString("sdk_token", sdkToken).apply();
        // Only nick_name reaches the chat screen; fields and the rest of userInfo are ignored.
        Intent intent = new Intent(context, UdeskChatActivity.class).putExtra("nick_name", userInfo.get("nick_name"));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public String getDomain(Context context) {
        return prefs(context).getString("domain", "");
    }

    public String getAppkey(Context context) {
        return prefs(context).getString("appkey", "");
    }

    public String getAppId(Context context) {
        return prefs(context).getString("appid", "");
    }

    public String getSdkToken(Context context) {
        return prefs(context).getString("sdk_token", "");
    }

    public String getRegisterId(Context context) {
        return prefs(context).getString("register_id", "");
    }

    /** "on" asks the service to push offline chat messages to registerId, "off" stops them; no service here, so it is logged. */
    public void setSdkPushStatus(String domain, String appKey, String sdkToken, String status, String registerId, String appId) {
        Log.i("UdeskSDKManager", "push_status=" + status + " for " + registerId + " at " + domain);
    }
}
