/*
 * Exchanges JSON messages between native code and the page. Outgoing calls go through callHandler
 * and dispatch, which evaluate a call into the injected script on the main thread. Incoming text
 * reaches PageMessages.send and is posted to the view's thread before handleMessage reads the
 * maps. Native callbacks wait under their id until the page answers with that responseId. Page
 * callbacks are wrapped so that the answer goes back as a responseId message.
 */
package com.elvotix.yhb.jsbridge

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * Web view with a message bridge: the page sends {handlerName, data, callbackId} or
 * {responseId, responseData} as JSON to the "YhbBridge" interface, native answers through
 * WebViewJavascriptBridge._handleMessageFromNative.
 */
class BridgeWebView : WebView {

    private val messageHandlers = HashMap<String, JsMessageHandler>()
    private val responseCallbacks = HashMap<String, JsCallback>()
    /**
     * Each callback adds one to this counter, so the third callback gets the id JAVA_CB_3.
     */
    private var uniqueId = 0L

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        addJavascriptInterface(PageMessages(), "YhbBridge")
    }

    fun registerHandler(handlerName: String, handler: JsMessageHandler) {
        messageHandlers[handlerName] = handler
    }

    /**
     * Calls the page's handler; callback receives the page's answer.
     */
    fun callHandler(handlerName: String, data: String?, callback: JsCallback?) {
        // JSONObject.put with a null value removes the key, so the page sees data as undefined.
        val message = JSONObject().put("handlerName", handlerName).put("data", data)
        if (callback != null) {
            val callbackId = "JAVA_CB_${++uniqueId}"
            responseCallbacks[callbackId] = callback
            message.put("callbackId", callbackId)
        }
        dispatch(message)
    }

    private fun dispatch(message: JSONObject) {
        // The message's JSON text is also a valid JavaScript object literal, so it can be placed
        // directly in the call.
        val script = "WebViewJavascriptBridge._handleMessageFromNative($message);"
        // evaluateJavascript must run on the UI thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null)
        else post { evaluateJavascript(script, null) }
    }

    /** Objects and arrays arrive as their JSON text. */
    private fun JSONObject.text(name: String): String? =
        if (isNull(name)) null else get(name).toString()

    private fun handleMessage(json: String) {
        val message = JSONObject(json)
        // Answers to callHandler remove their callback as they run, so each id answers once. Ids
        // with no stored callback are ignored.
        if (message.has("responseId")) {
            responseCallbacks.remove(message.getString("responseId"))
                ?.onCallBack(message.text("responseData"))
            return
        }
        // If no handler is registered under the name, the message is dropped and the page's
        // callback never runs.
        val handler = messageHandlers[message.optString("handlerName")] ?: return
        val callbackId = message.text("callbackId")
        // The wrapper answers with the page's callbackId as responseId, which
        // _handleMessageFromNative looks up in its own table.
        val callback = callbackId?.let {
            JsCallback { data -> dispatch(JSONObject().put("responseId", it).put("responseData", data)) }
        }
        handler.handler(message.text("data"), callback)
    }

    inner class PageMessages {
        @JavascriptInterface
        fun send(json: String) {
            // JavascriptInterface methods run off the UI thread. Posting moves the handling onto
            // it, where dispatch and the handlers then run.
            post { handleMessage(json) }
        }
    }

    companion object {
        /**
         * Injected after each page load. The early return leaves a bridge that already exists
         * untouched. Page ids are cb_N and native ids are JAVA_CB_N. The final event tells page
         * scripts that window.WebViewJavascriptBridge is ready.
         */
        const val BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;" +
                "function s(m){YhbBridge.send(JSON.stringify(m));}" +
                "window.WebViewJavascriptBridge={registerHandler:function(k,f){h[k]=f;}," +
                "callHandler:function(k,d,f){var m={handlerName:k,data:d};if(f){m.callbackId='cb_'+(++n);c[m.callbackId]=f;}s(m);}," +
                "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}" +
                "var g=h[m.handlerName];if(g)g(m.data,function(d){if(m.callbackId)s({responseId:m.callbackId,responseData:d});});}};" +
                "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();"
    }
}
