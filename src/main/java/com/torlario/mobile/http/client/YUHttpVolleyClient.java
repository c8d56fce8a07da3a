/*
 * Sends the app's HTTP requests. sendHttpRequest checks the input, fills a null header map, passes
 * any "consult" header to HttpSecurityUtils, and then hands the request to HttpRequestManager as a
 * GET or a POST with a Gson body. One shared Volley queue, created on first use, carries every
 * request and every cancel.
 */
package com.torlario.mobile.http.client;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.security.HttpSecurityUtils;

import fox.core.Platform;
import fox.core.exception.YUExceptionCode;
import fox.core.exception.YUParamsException;
import fox.core.util.GsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client: one Volley queue; requests and cancels go through HttpRequestManager.
 */
public class YUHttpVolleyClient {
    /**
     * Built eagerly, while the queue itself waits until the first request or cancel.
     */
    private static final YUHttpVolleyClient instance = new YUHttpVolleyClient();
    private RequestQueue requestQueue;

    public static YUHttpVolleyClient getInstance() {
        return instance;
    }

    /**
     * synchronized keeps two first requests from creating two queues. The application context is
     * used so the queue does not hold an activity.
     */
    private synchronized RequestQueue queue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Platform.getInstance().getApplicationContext());
        }
        return requestQueue;
    }

    public void sendHttpRequest(HttpInputData inputData, IBridgeCallback callback) throws YUParamsException {
        // A missing input or an empty url throws before anything is queued.
        if (inputData == null || TextUtils.isEmpty(inputData.getUrl())) {
            throw new YUParamsException(YUExceptionCode.YU_NETWORK_PARAMS.getErrorCode(), YUExceptionCode.YU_NETWORK_PARAMS.getMessage());
        }
        // A supplied map is passed on as it is, not copied.
        Map<String, String> header = inputData.getHeader() == null ? new HashMap<>() : inputData.getHeader();
        if (!TextUtils.isEmpty(header.get("consult"))) {
            HttpSecurityUtils.consult(header.get("consult"));
        }
        Object parameter = inputData.getParameter();
        // The method name is compared case-insensitively. Any other value, including null, is sent
        // as a POST.
        if ("GET".equalsIgnoreCase(inputData.getMethod())) {
            // a GET carries its query in the url itself, as HttpRequestManager.doGet expects
            HttpRequestManager.doGet(queue(), inputData.getUrl(), header, callback);
        } else {
            // A null parameter sends no body; any other parameter is serialized to JSON by Gson.
            String body = parameter == null ? null : GsonHelper.toJsonString(parameter);
            HttpRequestManager.doPost(queue(), inputData.getUrl(), body, header, inputData.getIsLivingCustom(), callback);
        }
    }

    public void cancelHttpRequest(String url) {
        // Cancelling goes through the same queue, which is created here if no request has been
        // sent yet.
        HttpRequestManager.doCancel(queue(), url);
    }
}
