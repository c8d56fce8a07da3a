/*
 * Holds the outcome of one HTTP request as handed to IBridgeCallback: the status code as text, the
 * answer's header map, a message, the JSON body as a Gson object, and two timestamps.
 */
package com.torlario.mobile.http.entity;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The answer to one HTTP request: status code, response header, JSON data or error message, and timing.
 */
public class HttpResultData {
    private String statusCode;
    private Map<String, String> header;
    private String message;
    private JsonObject data;
    /**
     * Unlike the other fields, the two timestamps are public fields without accessors, and nothing
     * in this class sets them.
     */
    public long startRequestTime;
    public long endRequestTime;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }
}
