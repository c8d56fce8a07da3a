/*
 * Makes a Volley JSON request that reports everything to one IRequstInfoListener. The listener
 * supplies the headers, receives the status code and response headers before parsing, gets the
 * parsed object or the error, and is told once when the request is cancelled.
 */
package com.torlario.mobile.http.common;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose answer must be a JSON object; everything it learns goes to its IRequstInfoListener.
 */
public class YUJsonObjectRequest extends JsonRequest<JSONObject> {
    private final IRequstInfoListener listener;

    public YUJsonObjectRequest(int method, String url, IRequstInfoListener listener) {
        this(method, url, null, listener);
    }

    public YUJsonObjectRequest(int method, String url, String requestBody, IRequstInfoListener listener) {
        // The listener serves as both the success callback, through response, and the error
        // listener, so it sees both outcomes.
        super(method, url, requestBody, listener::response, listener);
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley asks for headers each time it sends; a null from the listener becomes an empty
        // map.
        Map<String, String> header = listener.setRequestHeader();
        return header == null ? new HashMap<>() : header;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Status and headers are reported before parsing, so the listener gets them even when the
        // body turns out not to be JSON. This runs on a Volley worker thread.
        listener.responseStatueCode(response.statusCode);
        listener.getResponseHeader(response.headers);
        try {
            // The body is read as UTF-8 whatever charset the response declares. Any body that is
            // not a JSON object, such as an array, becomes a ParseError for the error listener.
            JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void cancel() {
        // The state is read before super.cancel, so only the first cancel calls onCance and
        // repeated cancels stay silent.
        boolean wasCanceled = isCanceled();
        super.cancel();
        if (!wasCanceled) {
            listener.onCance();
        }
    }
}
