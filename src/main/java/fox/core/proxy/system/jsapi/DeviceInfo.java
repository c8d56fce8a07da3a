package fox.core.proxy.system.jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's network and phone: the page's netChange event and the dial action.
 */
public class DeviceInfo {
    /**
     * One receiver serves the whole app. Null means it is not registered, and both register and
     * unregister check for that.
     */
    private static BroadcastReceiver netChangeReceiver;

    /** The ConnectivityManager type of the active network, or Constants.NetType.NONE. */
    public static int getCurrentType(Context context) {
        return NetworkUtil.getNetType(context);
    }

    /** Posts netChange with {"type": wifi/mobile/none...} to the page on each connectivity change. */
    public static synchronized void registerNetChangeRecver() {
        // A second registration would post every connectivity change to the page twice.
        if (netChangeReceiver != null) {
            return;
        }
        netChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The type is read once per broadcast, before posting, so the event carries the
                // state at the moment of the change.
                final String type = Constants.NetType.getNetTypeName(getCurrentType(context));
                YUEventBus.getInstance().postEvent(YUEventType.NET_CHANGE, (event, callback) -> {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type", type);
                    } catch (JSONException e) {
                        // a plain string key cannot fail
                    }
                    callback.run("0", "OK", data);
                });
            }
        };
        // Registering on the application context keeps the receiver alive past any single
        // activity.
        Platform.getInstance().getApplicationContext().registerReceiver(netChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetChangeRecver() {
        if (netChangeReceiver != null) {
            Platform.getInstance().getApplicationContext().unregisterReceiver(netChangeReceiver);
            // Cleared so that a later register call can add the receiver again.
            netChangeReceiver = null;
        }
    }

    /** Calls the number at once (CALL_PHONE is asked for by the caller). */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Needed because the context may not be an activity, and starting an activity from outside
        // one requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
