package com.torlario.mobile.http.common;

import com.android.volley.Response;

import java.util.Map;

/**
 * What a YUJsonObjectRequest asks of and tells its sender: headers to send, the answer's status,
 * headers and JSON, an error, or that it was cancelled.
 */
public interface IRequstInfoListener extends Response.ErrorListener {
    /**
     * This may return null, in which case the request sends an empty header map.
     */
    Map<String, String> setRequestHeader();

    void getResponseHeader(Map<String, String> header);

    void responseStatueCode(int statusCode);

    void response(Object result);

    /**
     * Only YUJsonObjectRequest.cancel calls this, and only on the first cancel of a request.
     */
    void onCance();
}
