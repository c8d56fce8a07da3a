/*
 * Converts Java objects to and from JSON through Gson. One shared default instance serves every
 * call except the one that asks for null fields to be written, which builds its own Gson each
 * time.
 */
package fox.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonHelper {
    private static final Gson gson = new Gson();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    /** With serializeNulls, fields that are null are written too. */
    public static String toJsonString(Object object, boolean serializeNulls) {
        return serializeNulls ? new GsonBuilder().serializeNulls().create().toJson(object) : gson.toJson(object);
    }

    public static <T> T toJsonObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T toJsonObject(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
