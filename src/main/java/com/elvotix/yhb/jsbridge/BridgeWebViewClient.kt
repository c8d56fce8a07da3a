package com.elvotix.yhb.jsbridge

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Injects the bridge script into each page once it has loaded.
 */
open class BridgeWebViewClient(private val bridgeWebView: BridgeWebView) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // This runs after every load, and the script returns early when the bridge already exists.
        bridgeWebView.evaluateJavascript(BridgeWebView.BRIDGE_JS, null)
    }
}
