/*
 * Reads a text or int value from a JSON object. A null object or a missing key gives the default,
 * and for getString so does a JSON null.
 */
package fox.core.util.json;

import org.json.JSONObject;

public class YuJsonHelper {

    public static String getString(JSONObject json, String key, String defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }
}
