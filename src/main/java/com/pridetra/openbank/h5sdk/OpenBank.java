/*
 * Entry point for the card-opening flow: userLogin stores the request body and result listener in
 * static fields and starts LoadingActivity, which reads both back through getBody and
 * getOnContentListener. The fields are static and shared across the process, so each new call
 * replaces the previous body and listener.
 */
package com.pridetra.openbank.h5sdk;

import openbank.sdk.core.base.utils.SpUtils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.pridetra.openbank.h5sdk.myInterface.OnContentListener;
import com.pridetra.openbank.h5sdk.network.CommCallResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * @Package com.pridetra.openbank.h5sdk
 * @Description: 通过App开通卡：
 */
public class OpenBank {
    /**
     * Read by LoadingActivity in initData; null there means no request is sent and the screen
     * closes at once.
     */
    public static Map body;
    public static Map getBody() {
        return body;
    }
    public static void setBody(Map body) {
        OpenBank.body = body;
    }
    /**
     * 监听调用开通卡sdk的回调结果
     */
    public static OnContentListener onContentListener;
    /**
     * 获取sdk版本号
     */
    public static String getSDKVersion() {
        return "s1.1.0";
    }
    /**
     * 获取监听调用开通卡
     */
    public static OnContentListener getOnContentListener() {
        return onContentListener;
    }
    /**
     * 监听开通卡回调结果，结果返回
     */
    public static void setOnContentListener(final OnContentListener onContentListener) {
        OpenBank.onContentListener = onContentListener;
    }
    /**
     * 发起开通卡申请
     */
    public static void userLogin(Context context, HashMap<String, Object> body, OnContentListener listener) {
        // A null body is reported straight to the listener as error JSON and nothing is started;
        // in that case the listener is not stored.
        if (body != null) {
            setOnContentListener(listener);
            // The public-data entry is saved as JSON for WebActivity to hand to the page before
            // the version id is added, so the saved copy holds only the caller's fields. The entry
            // must be a HashMap<String, Object> for the cast below.
            if (body.containsKey(context.getResources().getString(R.string.public_data))) {
                //公共参数替换sdk的版本号
                SpUtils.putString(context, context.getResources().getString(R.string.public_data), new Gson().toJson(body.get(context.getResources().getString(R.string.public_data))));
                HashMap<String, Object> map = (HashMap<String, Object>) body.get(context.getResources().getString(R.string.public_data));
                // The version id key is set to the SDK version in the body that is sent, replacing
                // any value the caller gave.
                map.put(context.getResources().getString(R.string.version_id), OpenBank.getSDKVersion());
                body.put(context.getResources().getString(R.string.public_data), map);
            }
            // The body must be stored before LoadingActivity starts, since its initData reads it.
            setBody(body);
            context.startActivity(new Intent(context, LoadingActivity.class));
        } else {
            CommCallResponse<Object> response = new CommCallResponse<>(CommCallResponse.ERRORCODE, context.getResources().getString(R.string.not_compliance));
            listener.onResult(false, new Gson().toJson(response));
        }
    }
}
