package com.torlario.mobile.http.exception;

import java.util.Map;

/**
 * A failed HTTP request: the HTTP status (or one of YUHttpExceptionEngine's codes), the answer's header and a message.
 */
public class YUHttpException extends Exception {
    private final String errorCode;
    /**
     * Null when no answer arrived, as for YUHttpExceptionEngine's network, parse and timeout
     * codes.
     */
    private final Map<String, String> header;

    public YUHttpException(String errorCode, String message, Map<String, String> header) {
        super(message);
        this.errorCode = errorCode;
        this.header = header;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Map<String, String> getHeader() {
        return header;
    }
}
