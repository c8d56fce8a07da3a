/*
 * Holds a decoded server reply: a status code, a message and a typed body. MyOkhttpUtils treats
 * only an exact SUCCESSCODE match as success, and uses ERRORCODE for failures raised on the client
 * side.
 */
package com.pridetra.openbank.h5sdk.network;

public class CommCallResponse<T> {


    public static String SUCCESSCODE = "0000";
    public static String ERRORCODE = "-1";
    public String code;
    public String msg;

    public T body;

    public CommCallResponse(String code, String msg){
        this.code = code;
        this.msg = msg;

    }

    public CommCallResponse(String code, String msg, T body){
        this.code = code;
        this.msg = msg;
        this.body = body;
    }


    public String getCode() {
        return code;
    }

    public String getMessage() {
        return this.msg;
    }

    public T getData() {
        return this.body;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    public void setData(T data) {
        this.body = data;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
