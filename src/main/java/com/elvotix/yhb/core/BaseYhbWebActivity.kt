/*
 * A FragmentActivity base that hosts a BridgeWebView supplied by a subclass, sets up its clients
 * and status bar, and passes the page's file-upload requests through a system content chooser back
 * to the page. onCreate inflates provideLayoutId, stores provideWebView in xwftWebView, then posts
 * initWeb onto the view's queue. The chrome client parks the page's callback in uploadMessage or
 * uploadMessageAboveL, and onActivityResult answers and clears whichever one is set. Pause, resume
 * and destroy are forwarded to the WebView, and back presses walk the WebView history before
 * leaving.
 */
package com.elvotix.yhb.core

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.elvotix.yhb.jsbridge.BridgeWebView
import com.elvotix.yhb.utils.setDefaultSetting
import com.elvotix.yhb.jsbridge.BridgeWebViewClient
import java.io.File

/**
 * 网页容器基类
 */
abstract class BaseYhbWebActivity : FragmentActivity() {
    /**
     * The request codes let onActivityResult pick out results meant for the file chooser; it
     * ignores any other code.
     */
    companion object {
        const val REQUEST_CODE_ALBUM = 1
        const val REQUEST_CODE_CAMERA = 2
        const val URL = "WEB_URL"
    }

    /**
     * Assigned in onCreate from provideWebView; being lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var xwftWebView: BridgeWebView
    /**
     * Read only by the camera branch of onActivityResult; when null or empty, that branch leaves
     * the result null.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Takes a copy of mCurrentPhotoPath after a camera result has been handed to the page.
     */
    private var mLastPhotoPath: String? = null
    /**
     * Pending callback from openFileChooser; onActivityResult answers it with one Uri or null,
     * then clears it.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser; onActivityResult answers it with a one-element
     * array or null, then clears it.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    //子类实现
    abstract fun provideLayoutId(): Int

    /**
     * Called once in onCreate after setContentView, so it can return a view from the inflated
     * layout.
     */
    abstract fun provideWebView(): BridgeWebView

    /**
     * Runs from the post in onCreate; an override that skips super loses the chrome client, the
     * JavaScript interface and the BridgeWebViewClient.
     */
    open fun initWeb() {
        xwftWebView.setBackgroundColor(Color.TRANSPARENT)
        xwftWebView.webChromeClient = object : WebChromeClient() {
            //防地理定位blocked导致定位失败
            override fun onGeolocationPermissionsShowPrompt(origin: String?,
                                                            callback: GeolocationPermissions.Callback) {
                // Grants geolocation to every origin without retaining the grant (false), so the
                // page's position request needs no prompt.
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?):
                    Boolean {
                // Returning true means this callback will be answered; onActivityResult answers
                // it, with null when the pick is cancelled.
                uploadMessageAboveL = filePathCallback
                chooseFile()
                return true
            }

            // 旧版 WebView 的文件选择回调（非公开 API）
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, captureType: String?) {
                // The accept and capture types are only logged; chooseFile sets no MIME type from
                // them.
                Log.d("TAG_YHB",acceptType.toString())
                Log.d("TAG_YHB",captureType.toString())
                uploadMessage = uploadMsg
                chooseFile()
            }
        }
        //用于js与客户端交互
        xwftWebView.addJavascriptInterface(this, "sdk_version")
        //初始化 webview
        xwftWebView.setDefaultSetting()
        xwftWebView.webViewClient = BridgeWebViewClient(xwftWebView)
        xwftWebView.requestFocus()

    }

    private fun chooseFile() {
        // GET_CONTENT with CATEGORY_OPENABLE and no type set; the pick comes back in
        // onActivityResult under REQUEST_CODE_ALBUM.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_CODE_ALBUM)
    }

    /**
     * Callable from page script through the sdk_version object; returns a fixed string.
     */
    @JavascriptInterface
    fun android_sdk_version(): String {
        return "1.3.3"
    }

    override fun onBackPressed() {
        // Back steps through the page history first; only when none is left does super finish the
        // activity.
        if (xwftWebView.canGoBack()) {
            xwftWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(provideLayoutId())
        xwftWebView = provideWebView()
        initStatusBar()
        // Deferred, so initWeb, which a subclass may override, runs after onCreate has returned.
        xwftWebView.post(object : Runnable {
            override fun run() {
                initWeb()
            }
        })

    }

    private fun initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // statusBarColor, set in whiteStatus, takes effect only with this flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            whiteStatus()
        }
    }


    override fun onPause() {
        super.onPause()
        // Forwarded so the WebView pauses and resumes together with the activity.
        xwftWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        xwftWebView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView; xwftWebView must not be used after this.
        xwftWebView.destroy()
    }

    fun whiteStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
            val decorView = window.decorView
            // LIGHT_STATUS_BAR gives dark icons that stay visible on white; LAYOUT_FULLSCREEN lets
            // content draw under the bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        }
    }

    fun blackStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.black)
            val decorView = window.decorView
            // Without LIGHT_STATUS_BAR the icons are light, which suits the black bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with any other request code belong to a subclass or another caller and are left
        // alone.
        if (!(requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA)) {
            return
        }

        // No page is waiting for a file, so there is nothing to answer.
        if (uploadMessage == null && uploadMessageAboveL == null) return
        //不是选择文件
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled or failed pick answers null, so the page's input resets and a later
            // chooser can open.
            if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = null
            }
        }

        // On success the album branch takes data.data, which goes as is to uploadMessage and as
        // arrayOf(uri) to uploadMessageAboveL; if data is null, both get null.
        if (resultCode == Activity.RESULT_OK) {
            var results: Uri? = null
            when (requestCode) {
                REQUEST_CODE_ALBUM ->// 相册
                    if (data != null) {
                        results = data.data
                    }
                REQUEST_CODE_CAMERA //拍照
                -> if (!mCurrentPhotoPath.isNullOrEmpty()) {
                    val f = File(mCurrentPhotoPath!!)
                    val contentUri = Uri.fromFile(f)
                    // Broadcasts a media scan for the photo file, then hands the page a file Uri
                    // for the same path.
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri)
                    sendBroadcast(mediaScanIntent)
                    results = Uri.fromFile(f)
                    mLastPhotoPath = mCurrentPhotoPath
                }
            }
            //发送通道

            if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(results)
                uploadMessage = null
            }
            if (uploadMessageAboveL != null) {
                // A null result is passed as a null array, not an empty one.
                uploadMessageAboveL?.onReceiveValue(results?.let { arrayOf(it) })
                uploadMessageAboveL = null
            }
        }

    }
}
