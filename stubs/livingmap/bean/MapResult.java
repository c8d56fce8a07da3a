// Stand-in for the livingmap SDK's MapResult: what the map answers (code 0 and the shop shown, as JSON).
package livingmap.bean;

import org.json.JSONObject;

public class MapResult {
    public int code;
    public String msg;
    public JSONObject shopInfo;

    public MapResult(int code, String msg, JSONObject shopInfo) {
        this.code = code;
        this.msg = msg;
        this.shopInfo = shopInfo;
    }
}
