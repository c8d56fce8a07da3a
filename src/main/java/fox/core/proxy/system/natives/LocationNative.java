/*
 * Routes location and map actions to their helpers, using the application context from Platform
 * and matching action names ignoring case. Position requests go to the GetLocation singleton,
 * where the boolean picks a single fix (getCurrentPosition, true) or continuous updates
 * (watchPosition, false), together with the callbackId and callback; clearWatch and clearWatchAll
 * stop those updates. openMap passes the parameters to MapInfo along with an EventBus subscriber
 * that reports the map result. Only the four-argument call does any work.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.MapInfo;
import fox.core.proxy.utils.GetLocation;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;

import livingmap.bean.IMapCallBack;
import livingmap.bean.MapResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationNative implements INative {

    private final String OPEN_MAP = "openMap";

    private static final String TAG = "LocationNative";

    private static Logger logger = LoggerFactory.getLogger(LocationNative.class);

    public void call(String action, String params, String callbackId, final ICallback callback) {
        Context context = Platform.getInstance().getContext();
        // TextUtils.isEmpty is true for null as well, so every helper receives at least "{}".
        if (TextUtils.isEmpty(params))
            params = "{}";
        Log.e(TAG, "call: action=" + action);
        if ("getCurrentPosition".equalsIgnoreCase(action)) {
            GetLocation.getInstance().startLocation(context, params, true, callbackId, callback);

        } else if ("watchPosition".equalsIgnoreCase(action)) {
            GetLocation.getInstance().startLocation(context, params, false, callbackId, callback);

        } else if ("clearWatch".equalsIgnoreCase(action)) {
            GetLocation.getInstance().stopLocation(params, callback);

        } else if ("clearWatchAll".equalsIgnoreCase(action)) {
            GetLocation.getInstance().stopAllLocation(callback);
        } else if (OPEN_MAP.equalsIgnoreCase(action)) {
            MapInfo.openMap(params, new IMapCallBack() {

                @Subscribe(threadMode = ThreadMode.MainThread)
                public void onMessageEvent(MapResult mapResult) {
                    // The subscriber unregisters itself before anything else, so it handles a
                    // single MapResult; the shopInfo text is then parsed into a JsonObject payload
                    // for the reply.
                    EventBus.getDefault().unregister(this);
                    LogHelper.info(TAG, " openmap code  " + mapResult.code + " msg " + mapResult.msg + " shopinfo " + mapResult.shopInfo.toString());
                    callback.run(mapResult.code + "", mapResult.msg, GsonHelper.toJsonObject(mapResult.shopInfo.toString(), JsonObject.class));
                }
            }, callback);
        } else {
            // Unknown actions get code "2" with an empty payload.
            callback.run("2", "unknown action", "");
        }
    }

    // 空实现，动作由四参数的 call 处理
    @Override
    public void call(String action, String params, ICallback callback) {

    }

}
