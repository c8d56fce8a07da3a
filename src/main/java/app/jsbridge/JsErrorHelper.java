/*
 * Reports failures back across the JS bridge by wrapping a message in a JsCallBackErr, converting
 * it with toError and passing the result to the callback.
 */
package app.jsbridge;

import com.elvotix.yhb.model.JsCallBackErr;
import com.elvotix.yhb.model.JsCallBackErrKt;

import com.elvotix.yhb.jsbridge.JsCallback;

/**
 * 错误回调辅助类
 */
public class JsErrorHelper {

    /**
     * Starts a fresh builder holding only tag; a null tag becomes the text "null".
     */
    public static StringBuilder builderOf(String tag) {
        return new StringBuilder().append(tag);
    }

    /**
     * 异常时的回调
     *
     * @param errMsg     错误信息
     * @param jsCallback 接收错误的回调
     */
    public static void callbackWithError(String errMsg, JsCallback jsCallback) {
        // A null jsCallback throws NullPointerException here.
        jsCallback.onCallBack(JsCallBackErrKt.toError(new JsCallBackErr(errMsg)));
    }
}
