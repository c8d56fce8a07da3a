/*
 * Makes the web view's background transparent when JS asks. No reply is sent to the callback.
 */
package com.elvotix.yhb.core

import android.graphics.Color
import com.elvotix.yhb.jsbridge.BridgeWebView
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler

/**
 *@Description : js透明背景
 */
class TransparentHandler(
    private val activity: YhbWebActivity,
    private val webView: BridgeWebView
) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        // The change is posted to the UI thread because view properties must be changed there.
        activity.runOnUiThread {
            webView.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
