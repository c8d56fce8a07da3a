package com.elvotix.yhb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvotix.yhb.core.YhbWebActivity;
import com.elvotix.yhb.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Starts YhbWebActivity and plays the page's side of the bridge; the SDK needs no app class of its own. */
@Config(application = android.app.Application.class)
abstract class YhbTestSupport {
    static final String REPLY = "WebViewJavascriptBridge._handleMessageFromNative(";

    ActivityController<YhbWebActivity> controller;
    YhbWebActivity activity;

    YhbWebActivity start(String url) {
        Intent intent = new Intent().putExtra("WEB_URL", url);
        controller = Robolectric.buildActivity(YhbWebActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    BridgeWebView view(int id) {
        return activity.findViewById(id);
    }

    /** The page calls handler with data; returns the last script native sent to that view. */
    static String call(BridgeWebView webView, String handler, String data) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", "cb_1");
        if (data != null) message.put("data", data);
        ((BridgeWebView.PageMessages) shadowOf(webView).getJavascriptInterface("YhbBridge")).send(message.toString());
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The responseData of a reply script, or null when the script is no reply to cb_1. */
    static String reply(String script) throws Exception {
        if (script == null || !script.startsWith(REPLY)) return null;
        JSONObject message = new JSONObject(script.substring(REPLY.length(), script.length() - 2));
        return "cb_1".equals(message.optString("responseId")) ? message.optString("responseData") : null;
    }

    /** Waits for work on background threads to answer the page. */
    static String awaitReply(BridgeWebView webView) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            String data = reply(shadowOf(webView).getLastEvaluatedJavascript());
            if (data != null) return data;
            Thread.sleep(20);
        }
        throw new AssertionError("no reply");
    }

    /** Answers the pending permission request. */
    void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? 0 : -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Answers the picker or camera intent the activity started last. */
    Intent answerPicker(Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }
}
