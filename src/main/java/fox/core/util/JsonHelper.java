package fox.core.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /** Whether the text holds no JSON object at all: null, empty or "null". */
    public static boolean isNullObject(String json) {
        // Only the "null" check trims, so "  " is not empty here and does not count as null.
        return TextUtils.isEmpty(json) || "null".equals(json.trim());
    }

    public static JSONObject parser(String json) throws JSONException {
        // Throws JSONException for text that is not a JSON object.
        return new JSONObject(json);
    }

    /** The value under key as text, or the default when the object or the key is missing. */
    public static String getValue(JSONObject json, String key, String defaultValue) {
        // isNull also catches a JSON null, which optString would otherwise turn into "null".
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public static boolean getValueAsBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public static float getValueAsFloat(JSONObject json, String key, float defaultValue) {
        // optDouble also reads numeric text; anything else gives the default.
        return json == null ? defaultValue : (float) json.optDouble(key, defaultValue);
    }
}
