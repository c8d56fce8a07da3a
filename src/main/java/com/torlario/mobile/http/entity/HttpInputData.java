/*
 * Describes one HTTP request for YUHttpVolleyClient: the url, method, headers, parameter and
 * flags, each set and read through plain accessors. Every field may be left null; the client
 * rejects only a missing or empty url.
 */
package com.torlario.mobile.http.entity;

import java.util.Map;

/**
 * One HTTP request as the page or the app describes it; parameter is the query (GET) or the JSON body (POST).
 */
public class HttpInputData<T> {
    private String url;
    private String method;
    /**
     * May be null; the client then sends an empty header map.
     */
    private Map<String, String> header;
    /**
     * For a GET the client does not read this. For any other method it is serialized with Gson,
     * and null means no body.
     */
    private T parameter;
    private String isEncrypt;
    private String isLivingCustom;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Compared case-insensitively by the client; any value other than GET, including null, is
     * posted.
     */
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
    }

    public void setIsEncrypt(String isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public String getIsLivingCustom() {
        return isLivingCustom;
    }

    public void setIsLivingCustom(String isLivingCustom) {
        this.isLivingCustom = isLivingCustom;
    }
}
