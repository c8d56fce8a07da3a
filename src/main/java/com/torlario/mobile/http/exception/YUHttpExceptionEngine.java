/*
 * Maps a Volley error to a YUHttpException in one static call. When a response arrived, its HTTP
 * status and UTF-8 body are used; otherwise one of the negative codes names the kind of failure.
 */
package com.torlario.mobile.http.exception;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * Turns Volley's errors into YUHttpException: an answer's HTTP status and body, else a code for what went wrong.
 */
public class YUHttpExceptionEngine {
    /**
     * The codes are negative so they cannot clash with HTTP status codes.
     */
    public static final String NETWORK_ERROR = "-1";
    public static final String PARSE_ERROR = "-2";
    public static final String TIMEOUT_ERROR = "-3";

    public static YUHttpException handlerException(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // A null body reads as "", and an empty body falls back to the error's own string form
            // as the message.
            String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
            return new YUHttpException(String.valueOf(response.statusCode), body.isEmpty() ? String.valueOf(error) : body, response.headers);
        }
        // ParseError is tested first, then TimeoutError; any other error without a response
        // becomes NETWORK_ERROR, and its header is null.
        String code = error instanceof ParseError ? PARSE_ERROR : error instanceof TimeoutError ? TIMEOUT_ERROR : NETWORK_ERROR;
        return new YUHttpException(code, String.valueOf(error.getCause() != null ? error.getCause() : error), null);
    }
}
