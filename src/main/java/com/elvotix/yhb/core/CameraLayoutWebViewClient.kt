/*
 * Web view client for the camera overlay's page. After a page finishes loading, it makes the
 * overlay web view transparent two seconds later. On a load error, it sets
 * activity.cameraViewHasErr when the web view's url contains key and the camera layout is visible.
 * Both error callbacks feed the same flag: the legacy one acts only below API 23, and the
 * request-based one counts only main-frame failures.
 */
package com.elvotix.yhb.core

import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.elvotix.yhb.R
import com.elvotix.yhb.jsbridge.BridgeWebView
import com.elvotix.yhb.jsbridge.BridgeWebViewClient

class CameraLayoutWebViewClient(
    private val activity: YhbWebActivity,
    private val key: String,
    view: BridgeWebView
) : BridgeWebViewClient(view) {


    override fun onPageFinished(webView: WebView?, url: String?) {
        super.onPageFinished(webView, url)
        // The overlay web view is looked up by id, both here and again inside the runnable, rather
        // than taken from webView, and is cleared after 2000 ms.
        activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).postDelayed({
            activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).setBackgroundColor(Color.TRANSPARENT)
        }, 2000L)
    }

    override fun onReceivedError(
        webView: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(webView, errorCode, description, failingUrl)
        // From API 23 the request-based overload below does this work, so this one acts only on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return
        }
        //判断当前地址是否包含指定的 key
        if (webView != null && webView.url != null && webView.url?.contains(key)!!) {
            val frameLayout = activity.findViewById<FrameLayout>(R.id.xwft_camera_layout)
            if (frameLayout.visibility == View.VISIBLE) {
                activity.cameraViewHasErr = true
            }
        }
    }

    override fun onReceivedError(
        webView: WebView?,
        request: WebResourceRequest,
        error: WebResourceError?
    ) {
        super.onReceivedError(webView, request, error)
        //判断请求是否是主框架 并且当前地址是否包含指定的 key
        if (request.isForMainFrame && webView != null && webView.url != null && webView.url?.contains(
                key
            )!!
        ) {
            val frameLayout =
                activity.findViewById<FrameLayout>(R.id.xwft_camera_layout)
            // A hidden camera layout leaves the flag untouched even when the url matches.
            if (frameLayout.visibility == View.VISIBLE) {
                activity.cameraViewHasErr = true
            }
        }
    }

}
