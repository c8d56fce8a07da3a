package com.torlario.mobile.http.utils.gsonparse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Turns the bridge's JSON into objects and back; org.json objects inside them travel as JSON.
 */
public class ParseUtil {
    private static final ParseUtil factory = new ParseUtil();
    /**
     * Without these, Gson would reflect over JSONObject's internals; here it travels as its JSON
     * text both ways.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, (JsonSerializer<JSONObject>) (src, type, ctx) -> JsonParser.parseString(src.toString()))
            .registerTypeAdapter(JSONObject.class, (JsonDeserializer<JSONObject>) (json, type, ctx) -> {
                try {
                    return new JSONObject(json.toString());
                } catch (JSONException e) {
                    // Wrapped in Gson's exception so fromJson fails in its usual way.
                    throw new JsonParseException(e);
                }
            })
            .create();

    public static ParseUtil getParserFactory() {
        return factory;
    }

    /** The object the JSON text describes, or null for empty text. */
    public Object getObject(String json, Type type) {
        // Malformed text throws JsonSyntaxException here; getObjectOrNull returns null instead.
        return gson.fromJson(json, type);
    }

    /** The object the JSON text describes, or null for empty or malformed text. */
    public Object getObjectOrNull(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getString(Object object) {
        return gson.toJson(object);
    }
}
