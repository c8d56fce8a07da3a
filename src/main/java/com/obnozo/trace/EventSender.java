/*
 * Uploads tracked events by HTTP POST to a gateway address read from the config preference store.
 * sendEvents sends a batch of stored events and deletes each one from EventDbDao once its upload
 * succeeds. init loads the address, and sendEvent rereads it itself and blocks until it is set.
 * Each event's eventData becomes the request parameters.
 */
package com.obnozo.trace;

import android.content.Context;
import android.text.TextUtils;

import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;

import fox.core.Platform;
import fox.core.exception.YUParamsException;
import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件上传类
 */
class EventSender {
    /**
     * Appended directly to sHttpAddress, so the stored address must end with its own path
     * separator; for example gateway/ gives gateway/log/log-collector/t0001.
     */
    private static final String EVENT_URL_SUFFIX = "log/log-collector/t0001";
    /**
     * Sent as the appId header of every upload; no code here assigns it another value.
     */
    private static String sEventTraceAppId = "";
    static String sHttpAddress;

    /**
     * Rereads the gateway address from preferences; a missing key leaves it empty, which keeps
     * sendEvent waiting.
     */
    static void init() {
        sHttpAddress = ConfigPreference.getInstance().getString("address_gateway_new", "");
    }

    /**
     * 上传埋点，网关地址未配置时每秒重读一次配置，直到拿到地址；线程被中断时不发送，事件留待下次
     */
    static void sendEvent(final Event event, final OnListenerSendEvent onListenerSendEvent) {
        // Sleeps on the calling thread, so this should not run on the UI thread; while no address
        // is configured the loop does not end.
        while (TextUtils.isEmpty(sHttpAddress)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and returns without calling either
                // listener method, so in sendEvents the event stays in the database.
                Thread.currentThread().interrupt();
                return;
            }
            init();
        }

        final String url = new StringBuilder(sHttpAddress).append(EVENT_URL_SUFFIX).toString();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appId", sEventTraceAppId);
        headerMap.put("channelId", "1001");
        Context context = Platform.getInstance().getApplicationContext();
        String clientVersion = AppUtils.getVersionName(context);
        String releaseVersion = AppUtils.readLocalVersion(context);

        long timestamp = new Date().getTime();
        // Joins the version name and the locally read version, e.g. 2.1.0 and 5 give 2.1.0-5.
        headerMap.put("appVer", clientVersion + "-" + releaseVersion);

        headerMap.put("appLang", "");
        headerMap.put("platform", "android");
        // Milliseconds since the epoch, taken when the request is built rather than when it is
        // delivered.
        headerMap.put("timestamp", String.valueOf(timestamp));
        headerMap.put("consult", "");
        headerMap.put("isEncrypt", "");

        HttpInputData httpInputData = new HttpInputData();
        httpInputData.setUrl(url);
        httpInputData.setHeader(headerMap);
        httpInputData.setParameter(event.eventData);
        httpInputData.setIsEncrypt("0");
        httpInputData.setMethod("POST");

        try {
            // The outcome reaches the listener only through onSuccess and onError; progress events
            // are ignored.
            YUHttpVolleyClient.getInstance().sendHttpRequest(httpInputData, new IBridgeCallback() {
                @Override
                public void onSuccess(HttpResultData resultData) {
                    if (onListenerSendEvent != null) {
                        onListenerSendEvent.onSuccess();
                    }
                }

                @Override
                public void onError(HttpResultData resultData) {
                    if (onListenerSendEvent != null) {
                        onListenerSendEvent.onFail();
                    }
                }

                @Override
                public void onProgress() {

                }
            });
        } catch (YUParamsException e) {
            // A parameter error raised before sending is reported through onFail, the same way as
            // an HTTP error.
            if (onListenerSendEvent != null) {
                onListenerSendEvent.onFail();
            }
        }
    }

    /**
     * Being synchronized, only one batch is dispatched at a time; a null or empty list does
     * nothing.
     */
    static synchronized void sendEvents(List<Event> eventList) {
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        for (final Event event : eventList) {
            sendEvent(event, new OnListenerSendEvent() {
                @Override
                public void onSuccess() {
                    // Only a confirmed upload deletes the stored event; onFail leaves it in place
                    // so a later call can send it again.
                    EventDbDao.getInstance().remove(event);
                }

                @Override
                public void onFail() {
                }
            });
        }
    }
}
