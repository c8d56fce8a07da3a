// Stand-in for the livingmap SDK's MapManager: a plain map that shows the shop it is opened on and answers it as its MapResult to the callback it registered on EventBus.
package livingmap;

import de.greenrobot.event.EventBus;

import livingmap.bean.IMapCallBack;
import livingmap.bean.MapResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MapManager {
    private static final MapManager instance = new MapManager();

    public static MapManager getInstance() {
        return instance;
    }

    /**
     * data: the shop to show, as JSON. The callback is registered on EventBus, as the map's
     * subscriber, and gets the result through its interface: EventBus's own post can't call a
     * method of an anonymous class on the JVM that hosts the app here.
     */
    public void openMap(String data, IMapCallBack callBack) throws JSONException {
        JSONObject shop = new JSONObject(data);
        EventBus.getDefault().register(callBack);
        callBack.onMessageEvent(new MapResult(0, "OK", shop));
    }
}
