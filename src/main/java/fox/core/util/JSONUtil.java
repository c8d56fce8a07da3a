package fox.core.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JSONUtil {

    /** The value under key as text; "" when it is missing. */
    public static String getString(JSONObject json, String key) {
        // A JSON null comes back as the text "null", not "".
        return json.optString(key, "");
    }

    public static boolean hasKeyInJSON(String key, JSONObject json) {
        // False for a null object as well.
        return json != null && json.has(key);
    }

    /** Each key of the object with its value as text. */
    public static HashMap<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays become their JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
