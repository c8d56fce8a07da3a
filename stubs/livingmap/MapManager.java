// Stand-in for the livingmap SDK's MapManager: a plain map that shows the shop it is opened on and posts it back as its MapResult on EventBus.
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

    /** data: the shop to show, as JSON; the callback is registered on EventBus for the result. */
    public void openMap(String data, IMapCallBack callBack) throws JSONException {
        JSONObject shop = new JSONObject(data);
        EventBus.getDefault().register(callBack);
        EventBus.getDefault().post(new MapResult(0, "OK", shop));
    }
}
