/*
 * Wraps Volley to send GET and POST requests and passes the parsed JSON result to an
 * IBridgeCallback. Each call builds a YUJsonObjectRequest whose IRequstInfoListener supplies the
 * request headers. The same listener fills one HttpResultData per request with the escaped
 * response headers, the status code, and either the parsed body or the error details. All requests
 * share a fixed retry policy and are tagged with an MD5 digest of their URL, which doCancel uses
 * to cancel every queued request for that URL. POST can instead decrypt the response for a flagged
 * business case, and after a header check it may save a working key.
 */
package com.torlario.mobile.http.client;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.common.IRequstInfoListener;
import com.torlario.mobile.http.common.YUJsonObjectRequest;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.mobile.http.exception.YUHttpException;
import com.torlario.mobile.http.exception.YUHttpExceptionEngine;
import com.torlario.mobile.http.security.HttpSecurityUtils;
import com.torlario.mobile.http.utils.EncryPtionUtil;

import fox.core.Platform;
import fox.core.security.sign.MD5Util;
import fox.core.util.GsonHelper;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求对外类：处理请求方式和参数使用逻辑
 * 该类会做get、post网络请求方式，请求参数类型有：queryParameter、headerParameter、body
 */
public class HttpRequestManager {

    /**
     * Initial timeout in milliseconds for the first attempt.
     */
    private static int TIMEOUT = 20 * 1000;
    /**
     * One retry after the first attempt. Because BACKOFF_MULT is 1, Volley adds the full current
     * timeout, so the retry waits 40 seconds instead of 20.
     */
    private static int RETRY_NUM = 1;
    private static float BACKOFF_MULT = 1f;
    private static String TAG = "sample-HttpRequestManager";

    /**
     * 不允许用户创建此类
     */
    private HttpRequestManager() {

    }


    /**
     * get 请求
     * 手动拼写查询参数!!!!:  注意:1:关于url：请求url拼上query查询参数以后，可能出现括号等运算符号，所以使用前进行escape编码，
     */
    public static void doGet(RequestQueue mRequestQueue, String url, Map<String, String> mapRequstHeader,
                             final IBridgeCallback callback) {
        // One result object per request, shared by every listener callback below and passed to the
        // callback on both success and failure.
        final HttpResultData outputData = new HttpResultData();

        YUJsonObjectRequest jsonRequest = new YUJsonObjectRequest(Request.Method.GET, url, new IRequstInfoListener() {

            @Override
            public Map<String, String> setRequestHeader() {
                // Returns the caller's map as it is each time Volley asks for headers.
                return mapRequstHeader;
            }

            @Override
            public void getResponseHeader(Map<String, String> header) {
                outputData.setHeader(headerEscape(header));
            }

            @Override
            public void responseStatueCode(int statusCode) {
                outputData.setStatusCode(String.valueOf(statusCode));
            }

            @Override
            public void response(Object result) {
                // Converts the raw response into a Gson JsonObject by way of its string form.
                JsonObject jsonObj = GsonHelper.toJsonObject(result.toString(), JsonObject.class);
                outputData.setData(jsonObj);
                // Exceptions thrown by the caller's onSuccess stop here instead of propagating
                // into the request's delivery.
                try {
                    callback.onSuccess(outputData);
                } catch (Exception e) {

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps Volley's error to the project exception to get an error code, headers and
                // message, replacing any status code and headers stored earlier.
                YUHttpException exception = YUHttpExceptionEngine.handlerException(error);
                outputData.setStatusCode(exception.getErrorCode());
                outputData.setHeader(exception.getHeader());
                outputData.setMessage(exception.getMessage());
                callback.onError(outputData);
            }

            @Override
            public void onCance() {
                // Cancellation is reported as an error, with only the message onCance set.
                outputData.setMessage("onCance");
                callback.onError(outputData);
            }
        });
        // Same policy as doPost: a 20 second first timeout and one retry.
        RetryPolicy mDefaultPolicy = new DefaultRetryPolicy(
                TIMEOUT,
                RETRY_NUM,
                BACKOFF_MULT);
        jsonRequest.setRetryPolicy(mDefaultPolicy);
        // The URL digest tag lets doCancel find this request later.
        jsonRequest.setTag(getTag(url));
        mRequestQueue.add(jsonRequest);
    }


    /**
     * 带Body  Request:  post
     *
     * @param isLivingBusinessCustom 生活缴费业务特殊定制，处理成功回调参数
     */
    public static void doPost(RequestQueue mRequestQueue, String url, String requestBody, Map<String, String> mapRequstHeader,
                              final String isLivingBusinessCustom, final IBridgeCallback callback) {
        // Unlike doGet, this result also records start and end times; the end time is not set when
        // the request is cancelled.
        final HttpResultData outputData = new HttpResultData();

        YUJsonObjectRequest jsonRequest = new YUJsonObjectRequest(Request.Method.POST, url, requestBody, new IRequstInfoListener() {

            @Override
            public Map<String, String> setRequestHeader() {
                return mapRequstHeader;
            }

            @Override
            public void getResponseHeader(Map<String, String> header) {
                outputData.setHeader(headerEscape(header));
            }

            @Override
            public void responseStatueCode(int statusCode) {
                outputData.setStatusCode(String.valueOf(statusCode));
            }

            @Override
            public void response(Object result) {
                // Only the exact string 1 selects the decrypting path; null or any other value
                // takes the plain path.
                if (TextUtils.equals("1", isLivingBusinessCustom)) {
                    try {
                        // Parses the response as org.json, decrypts it with toJieMi and strips its
                        // key, sign and header fields before converting it to Gson; this branch
                        // skips the security check and the working-key save.
                        JSONObject resultJson = EncryPtionUtil.getInstance(Platform.getInstance().getApplicationContext()).toJieMi(new JSONObject(result.toString()));
                        if (resultJson.has("key")) {
                            resultJson.remove("key");
                        }
                        if (resultJson.has("sign")) {
                            resultJson.remove("sign");
                        }
                        if (resultJson.has("header")) {
                            resultJson.remove("header");
                        }
                        JsonObject json = GsonHelper.toJsonObject(resultJson.toString(), JsonObject.class);
                        outputData.setData(json);
                        outputData.endRequestTime = System.currentTimeMillis();
                        callback.onSuccess(outputData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        outputData.setMessage(e.getMessage());
                        callback.onError(outputData);
                    }
                } else {
                    JsonObject jsonObj = GsonHelper.toJsonObject(result.toString(), JsonObject.class);
                    outputData.setData(jsonObj);
                    // Reads the headers that getResponseHeader stored in outputData;
                    // callback.onSuccess runs whether or not the check passes.
                    if (checkSercurity(outputData.getHeader())) {
                        //安全校验通过且请求带有consult时，保存工作密钥
                        if (!TextUtils.isEmpty(mapRequstHeader.get("consult"))) {
                            HttpSecurityUtils.saveWorkingKey();
                        }
                    }
                    outputData.endRequestTime = System.currentTimeMillis();
                    try {
                        callback.onSuccess(outputData);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                YUHttpException exception = YUHttpExceptionEngine.handlerException(error);
                outputData.setStatusCode(exception.getErrorCode());
                outputData.setHeader(exception.getHeader());
                outputData.setMessage(exception.getMessage());
                outputData.endRequestTime = System.currentTimeMillis();
                callback.onError(outputData);
            }

            @Override
            public void onCance() {
                outputData.setMessage("onCance");
                callback.onError(outputData);
            }
        });
        RetryPolicy mDefaultPolicy = new DefaultRetryPolicy(
                TIMEOUT,
                RETRY_NUM,
                BACKOFF_MULT);
        jsonRequest.setRetryPolicy(mDefaultPolicy);
        jsonRequest.setTag(getTag(url));

        // Set just before queuing, so the measured span includes any time spent waiting in the
        // queue and on retries.
        outputData.startRequestTime = System.currentTimeMillis();
        mRequestQueue.add(jsonRequest);
    }

    /**
     * 处理响应头：转义其中的双引号，丢弃值为null的项
     */
    private static HashMap<String, String> headerEscape(Map<String, String> headMap) {
        // A new map is returned every time, empty for null input.
        HashMap<String, String> mHeadMap = new HashMap<String, String>();
        if (headMap != null) {
            Set<String> headKey = headMap.keySet();
            for (String key : headKey) {
                String value = headMap.get(key);
                if (value != null) {
                    // Each double quote becomes a backslash and a quote, e.g. a"b becomes a\"b; in
                    // the regex replacement the doubled backslashes stand for one literal
                    // backslash.
                    value = value.replaceAll("\"", "\\\\\"");
                    mHeadMap.put(key, value);
                }
            }
        }
        return mHeadMap;
    }

    /**
     * 监测返回值安全问题
     */
    public static boolean checkSercurity(Map<String, String> headMap) {
        // Missing or empty headers count as a failed check.
        if (headMap == null || headMap.size() == 0) {
            return false;
        } else {
            if (headMap.containsKey("code")) {
                // String.valueOf turns a null code value into the text null, which fails; only the
                // exact value 0 passes.
                String code = String.valueOf(headMap.get("code"));
                if (code.equals("0")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Headers without a code entry pass.
                return true;
            }
        }
    }

    public static void doDelete() {

    }

    public static void doPut() {

    }

    public static void doPatch() {

    }

    public static void doHeader() {

    }

    /**
     * 根据请求url结束请求
     */
    public static void doCancel(RequestQueue requestQueue, String url) {
        // Volley's cancelAll(tag) compares tags by identity, which works here because getTag
        // interns the digest, so equal URLs yield the same String instance.
        requestQueue.cancelAll(getTag(url));
    }

    /**
     * 把url请求作为请求队列的标签
     */
    private static String getTag(String url) {
        String tag = null;
        try {
            // If the MD5 algorithm is unavailable, the tag stays null.
            tag = MD5Util.digestMD5(url.getBytes()).intern();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return tag;
    }

}
