package com.elvotix.yhb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elvotix.yhb.core.YhbWebActivity;
import com.elvotix.yhb.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Starts YhbWebActivity and plays the page's side of the bridge; the SDK needs no app class of its own. */
@Config(application = android.app.Application.class)
abstract class YhbTestSupport {
    /**
     * Every script native sends to the page begins with this. reply strips it, together with the
     * last two characters.
     */
    static final String REPLY = "WebViewJavascriptBridge._handleMessageFromNative(";

    ActivityController<YhbWebActivity> controller;
    YhbWebActivity activity;

    YhbWebActivity start(String url) {
        // FileProvider keeps each authority's roots for the process; every test has a new cache directory.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        Intent intent = new Intent().putExtra("WEB_URL", url);
        // setup takes the activity through create, start and resume before any handler is called.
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
        // Static so that reply can match the responseId of the latest call. Tests therefore cannot
        // have two calls pending at once.
        callbackId = "cb_" + System.nanoTime();
        JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", callbackId);
        if (data != null) message.put("data", data);
        ((BridgeWebView.PageMessages) shadowOf(webView).getJavascriptInterface("YhbBridge")).send(message.toString());
        idle();
        // Handlers that answer later leave an older script here, and reply then gives null.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The callback of the page's last call. */
    static String callbackId;

    /** The responseData of a reply script, or null when the script is no reply to the last call. */
    static String reply(String script) throws Exception {
        if (script == null || !script.startsWith(REPLY)) return null;
        // The JSON message sits between the prefix and the two closing characters.
        JSONObject message = new JSONObject(script.substring(REPLY.length(), script.length() - 2));
        return callbackId.equals(message.optString("responseId")) ? message.optString("responseData") : null;
    }

    /** Waits for work on background threads to answer the page. */
    static String awaitReply(BridgeWebView webView) throws Exception {
        // 200 tries of 20 ms give background work about 4 seconds.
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
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The activity ignores new permission requests while this flag is set, so it is cleared
        // before the next one.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The picker or camera intent the activity started, past its permission requests. */
    Intent picker() {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()));
        return started;
    }

    void answerPicker(Intent started, Intent data) {
        // Always answers RESULT_OK; data may be null, as for a camera capture that writes to its
        // output uri.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }
}
