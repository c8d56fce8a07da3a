/*
 * Hosts a main bridge web page and a second camera web page layered above it, and routes named
 * JavaScript handler calls from both pages to native features: camera preview and recording, face
 * verification, audio, video, clipboard, sensors, system info and location. initWeb registers
 * handlers on the main view and then loads the URL from the intent. startPreview builds a fresh
 * JCameraView, sets up the camera web view the first time, and slides the camera layout in.
 * closeCamera undoes this after the slide-out, and lifecycle callbacks close the camera on pause,
 * re-register sensor listeners on resume and tear everything down on destroy.
 */
package com.elvotix.yhb.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.elvotix.yhb.R
import com.elvotix.yhb.cameralib.JCameraView
import com.elvotix.yhb.jsbridge.BridgeWebView
import com.elvotix.yhb.model.CameraOption
import com.elvotix.yhb.model.ClipOption
import com.elvotix.yhb.model.JsCallBackErr
import com.elvotix.yhb.model.MediaOption
import com.elvotix.yhb.model.VerifyOption
import com.elvotix.yhb.model.toError
import com.elvotix.yhb.utils.ClipBoardUtils
import com.elvotix.yhb.utils.DeviceUtils
import com.elvotix.yhb.utils.LocationUtils
import com.elvotix.yhb.utils.SensorUtils
import com.elvotix.yhb.utils.checkLocationPermission
import com.elvotix.yhb.utils.setDefaultSetting
import com.elvotix.yhb.widget.DragFloatMediaButton
import kotlinx.android.synthetic.main.activity_web_xwft.*
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler
import xw.fin.xw.util.bottomIn
import xw.fin.xw.util.bottomOut
import xw.fin.xw.util.logDebug
import sdk.core.lib.camera.CameraPosition
import sdk.core.lib.camera.listener.ErrorListener

class YhbWebActivity : BaseYhbWebActivity() {

    companion object {
        const val TAG = "SDK_WEB"
        /**
         * Puts the URL under the URL extra key, which the lazy url property reads back when
         * initWeb loads the page.
         */
        fun withUrl(context: Context, url: String) {
            context.startActivity(Intent(context, YhbWebActivity::class.java).putExtra(URL, url))
        }

    }

    /**
     * Non-null only from startPreview until the block passed to bottomOut in closeCamera runs;
     * while null, every ?. camera call in this class is a no-op.
     */
    var xwftCameraView: JCameraView? = null
    val faceDetector = FaceDetector()
    /**
     * Read from the intent on first access; it is null if the extra was never set.
     */
    private val url by lazy {
        intent.getStringExtra(URL)
    }
    //相机出错的标记,关闭时需重新加载页面
    var cameraViewHasErr = false
    //相机页面是否已初始化
    var cameraViewInit = false
    /**
     * Only read in this class; while true, registerLocationListener does not subscribe again.
     */
    var locationListenerRegister = false
    var currentLocation: String? = null
    /**
     * Set from System.currentTimeMillis when the camera page sends the "start" action; recordEnd
     * is set the same way on "stop".
     */
    var recordStart = 0L
    /**
     * Debounce flag for the back key while the camera layout is showing; see onBackPressed.
     */
    private var backEnable = true
    var recordEnd = 0L

    /**
     * Tells the camera page it is closing before anything is torn down, then stops the preview at
     * once. Runs on every onPause, even when no camera is open; in that case the ?. calls do
     * nothing.
     */
    fun closeCamera() {
        xwft_camera_web_view.callHandler(
            "handleWebClosed",
            "{}",
            null
        )
        xwftCameraView?.stopPreview()
        // Release, removal of the view and nulling happen in the bottomOut block, so the camera
        // view stays in place while the layout slides out. A later startPreview then creates a new
        // JCameraView.
        xwft_camera_layout.bottomOut {
            xwftCameraView?.releaseCamera()
            xwft_camera_view_content.removeAllViews()
            xwftCameraView = null
            xwft_camera_web_view.onPause()
            //恢复
            if (cameraViewHasErr) {
                xwft_camera_web_view.reload()
                cameraViewHasErr = false
            }
        }
    }

    private fun destroyListeners() {
        // All three calls share one try, so an exception from an earlier call skips the later ones
        // and is only printed.
        try {
            SensorUtils.destroy()
            LocationUtils.destroy()
            DeviceUtils.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initCameraLayout(sdkKey: String) {
        xwft_camera_web_view.setDefaultSetting()
        xwft_camera_web_view.webViewClient =
            CameraLayoutWebViewClient(
                this,
                sdkKey,
                xwft_camera_web_view
            )
        registerLocationHandler(xwft_camera_web_view)
        registerBackHandler(xwft_camera_web_view)
        registerSystemInfoHandler(xwft_camera_web_view)
        registerAccelerometerHandler(xwft_camera_web_view)
        registerGyroscopeHandler(xwft_camera_web_view)
        registerTransparent(xwft_camera_web_view)
        xwft_camera_web_view.isLongClickable = true
        xwft_camera_web_view.setOnLongClickListener(CameraLayoutLongClickListener)
        xwft_camera_web_view.addJavascriptInterface(this, "sdk_version")
        cameraViewInit = true
    }

    private fun registerAccelerometerHandler(webView: BridgeWebView) {
        webView.registerHandler("acceleration", AccelerometerHandler)
    }


    private fun registerAlbumHandler() {
        xwftWebView.registerHandler("album",
            AlbumHandler(this)
        )
    }

    private fun registerAudioHandler() {
        // A null or empty JSON makes Gson return null, so nothing happens. Successful actions
        // never call back; only an exception reports an error, and only when a callback was given.
        xwftWebView.registerHandler("playAudio",
            object : JsMessageHandler {
                override fun handler(json: String?, jsCallback: JsCallback?) {
                    try {
                        val audioOption = Gson().fromJson(json, MediaOption::class.java)
                        if (audioOption != null) {
                            when (audioOption.action) {
                                "pause" -> media_button.pausePlayback()
                                "play" -> {
                                    audioOption.url?.let { media_button.play(it, audioOption.text, audioOption.reload, audioOption.loop) }
                                }
                                "stop" -> media_button.rewindAndPause()
                                "close" -> media_button.stopPlayback()
                                else -> {
                                    audioOption.url?.let { media_button.play(it, audioOption.text) }
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        jsCallback?.let { JsErrorHelper.callbackWithError("播放音频失败", it) }
                    }
                }
            })
    }

    private fun registerBackHandler(webView: BridgeWebView) {
        webView.registerHandler("closeWebview",
            BackHandler(this)
        )
    }

    private fun registerCameraHandler() {
        xwftWebView.registerHandler("camera",
            CameraHandler(this)
        )
        // On the camera page, any non-null option takes a picture and restarts the preview; the
        // option's fields are not read.
        xwft_camera_web_view.registerHandler("camera", object : JsMessageHandler {
            override fun handler(json: String?, jsCallback: JsCallback?) {
                val option = Gson().fromJson(json, CameraOption::class.java)
                if (option != null) {
                    xwftCameraView?.takePicture()
                    xwftCameraView?.restartPreview()
                }
            }
        })
    }

    private fun registerClipBoardHandler() {
        xwftWebView.registerHandler("clipboard",
            object : JsMessageHandler {
                override fun handler(json: String?, jsCallback: JsCallback?) {
                    try {
                        val option = Gson().fromJson(json, ClipOption::class.java)
                        if (option != null) {
                            if (option.type == "set") {
                                ClipBoardUtils.set(this@YhbWebActivity, option.text)
                            } else if (option.type == "get") {
                                // A null callback makes !! throw; the catch then finds no
                                // callback, so a "get" without a callback fails silently.
                                jsCallback!!.onCallBack(ClipBoardUtils.get(this@YhbWebActivity))
                            }
                        }
                    } catch (ex: Exception) {
                        jsCallback?.let { JsErrorHelper.callbackWithError("操作粘贴板失败", it) }
                    }
                }
            })
    }


    private fun registerFaceVerifyHandler() {
        xwftWebView.registerHandler("faceVerify",
            FaceVerifyHandler(this)
        )
        // This second handler serves the camera page. It is ignored unless the camera layout is
        // visible, and it applies the camera switch before the action so the action runs on the
        // chosen camera.
        xwft_camera_web_view.registerHandler("faceVerify", object : JsMessageHandler {
            override fun handler(json: String?, jsCallback: JsCallback?) {
                if (xwft_camera_layout.visibility != View.VISIBLE) return
                val verifyOption = Gson().fromJson(json, VerifyOption::class.java)
                if (verifyOption != null) {
                    try {
                        //相机切换
                        verifyOption.type?.let { setCameraPosition(it) }
                        when (verifyOption.action) {
                            //录像
                            "start" -> {
                                recordStart = System.currentTimeMillis()
                                xwftCameraView?.startRecord()
                                jsCallback!!.onCallBack("{}")
                            }
                            //停止录像
                            "stop" -> {
                                recordEnd = System.currentTimeMillis()
                                xwftCameraView?.stopRecord()
                                jsCallback!!.onCallBack("{}")
                            }
                            //拍照
                            "camera" -> {
                                xwftCameraView?.takePicture()
                            }
                            //关闭页面
                            "close" -> {
                                closeCamera()
                                jsCallback!!.onCallBack("{}")
                            }
                            "switch" -> {
                                xwftCameraView?.switchCamera()
                                jsCallback!!.onCallBack("{}")
                            }
                            else -> {
                            }
                        }
                        // Any data is forwarded after the action. For example, faceType "action"
                        // sends it to the main page's onFaceVerifyResult, and any other faceType,
                        // including null, sends it to the camera page's handleFaceVerifyResult.
                        verifyOption.data?.let {
                            if (verifyOption.faceType == "action")
                                xwftWebView.callHandler("onFaceVerifyResult", it, null)
                            else
                                xwft_camera_web_view.callHandler("handleFaceVerifyResult", it, null)
                            logDebug(it.toString())
                        }
                    } catch (ex: Exception) {
                        // A failed "camera" action reports a picture error. Every other action
                        // reports a recording error and also sends an empty "{}" result to the
                        // page chosen by faceType.
                        if (verifyOption.action == "camera") {
                            jsCallback?.let { JsErrorHelper.callbackWithError("拍照失败", it) }
                        } else {
                            jsCallback?.let { JsErrorHelper.callbackWithError("录像失败", it) }
                            if (verifyOption.faceType == "action") xwftWebView.callHandler("onFaceVerifyResult", "{}", null)
                            else
                                xwft_camera_web_view.callHandler("handleFaceVerifyResult", "{}", null)
                        }
                        Log.d("TAG_YHB", "录像失败")
                        ex.printStackTrace()
                    }
                }
            }
        })
    }

    private fun registerGyroscopeHandler(webView: BridgeWebView) {
        webView.registerHandler("gyroscope", GyroscopeHandler)
    }

    private fun registerListeners() {
        SensorUtils.register(this)
        DeviceUtils.registerListener(this)
    }

    private fun registerLocationHandler(webView: BridgeWebView) {
        webView.registerHandler("getLocation",
            LocationHandler(this)
        )
    }

    /**
     * Public entry point; the location permission check runs first, and LocationListenerConsumer
     * receives its result.
     */
    fun registerLocationListener() {
        if (!locationListenerRegister) {
            checkLocationPermission(this).subscribe(LocationListenerConsumer(this))
        }
    }


    private fun registerShockHandler() {
        xwftWebView.registerHandler("shock",
            ShockHandler(this)
        )
    }

    private fun registerSystemInfoHandler(webView: BridgeWebView) {
        webView.registerHandler("getSystemInfo",
            SystemInfoHandler(this)
        )
    }

    private fun registerTransparent(webView: BridgeWebView?) {
        // The handler receives the same web view it is registered on.
        webView?.registerHandler("transparentBg", TransparentHandler(this, webView))
    }

    private fun registerVideoHandler() {
        xwftWebView.registerHandler("playVideo",
            VideoHandler(this)
        )
        xwft_iv_close_video.setOnClickListener(VideoCloseHandler(this))
    }

    /**
     * Must run after xwftCameraView is created, which is why startPreview calls it last. Recording
     * errors always go to the main page's onFaceVerifyResult, whatever faceType was given.
     */
    private fun setCameraListener(
        jsCallback: JsCallback?,
        option: VerifyOption?
    ) {
        xwftCameraView?.setJCameraListener(YhbWebActivityCameraListener(this, option, jsCallback))
        xwftCameraView?.setErrorListener(object : ErrorListener {
            override fun onError() {
                xwftWebView.callHandler(
                    "onFaceVerifyResult",
                    JsCallBackErr("录制失败,请重试").toError(),
                    null
                )
            }
        })
    }

    /**
     * Any value other than "back", including null, selects the front camera.
     */
    fun setCameraPosition(type: String?) {
        if (type == "back") {
            xwftCameraView?.setCameraPosition(CameraPosition.BACK)
        } else
            xwftCameraView?.setCameraPosition(CameraPosition.FRONT)
    }

    fun startPreview(
        jsCallback: JsCallback? = null,
        browserUrl: String,
        option: VerifyOption? = null
    ) {
        // Each call replaces the previous camera view in the container, so only one JCameraView is
        // attached at a time.
        xwftCameraView = JCameraView(this)

        xwft_camera_view_content.removeAllViews()
        xwft_camera_view_content.addView(xwftCameraView)
        // When the option or its sdkKey is null, toString passes the text "null" as the key.
        if (!cameraViewInit) initCameraLayout(option?.sdkKey.toString())
        //打开相机界面
        xwft_camera_web_view.url?.let {
            val sdkKey = option?.sdkKey ?: "sdk-view"
            if (it.contains(sdkKey))
                try {
                    xwft_camera_web_view.callHandler("reloadSDKView", null, null)
                } catch (e: java.lang.Exception) {
                    xwft_camera_web_view.loadUrl(browserUrl)
                }
            else
                xwft_camera_web_view.loadUrl(browserUrl)
        } ?: xwft_camera_web_view.loadUrl(browserUrl)

        // externalCacheDir is null when external storage is unavailable, so videos then go to the
        // internal cache directory.
        if (externalCacheDir == null)
            xwftCameraView?.setSaveVideoPath(cacheDir.absolutePath)
        else
            xwftCameraView?.setSaveVideoPath(externalCacheDir!!.absolutePath)
        // Resumes the camera web view in the bottomIn block, mirroring the onPause call in
        // closeCamera's slide-out block.
        xwft_camera_layout.bottomIn { xwft_camera_web_view.onResume() }
        setCameraListener(jsCallback, option)

    }

    private fun unRegisterListeners() {
        try {
            SensorUtils.unRegister()
            LocationUtils.unRegister()
            DeviceUtils.unregister()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun provideLayoutId() = R.layout.activity_web_xwft

    override fun provideWebView(): BridgeWebView = xwft_web_view

    /**
     * Handlers are registered before loadUrl, so they already exist when the page first calls
     * them.
     */
    override fun initWeb() {
        super.initWeb()
        registerLocationHandler(xwftWebView)
        registerBackHandler(xwftWebView)
        registerSystemInfoHandler(xwftWebView)
        registerAccelerometerHandler(xwftWebView)
        registerGyroscopeHandler(xwftWebView)
        registerCameraHandler()
        registerAlbumHandler()
        registerShockHandler()
        registerClipBoardHandler()
        registerAudioHandler()
        registerVideoHandler()
        registerFaceVerifyHandler()
        xwftWebView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Priority order: an open video closes first, then the camera layout, and only then the
        // default back behaviour.
        when {
            fl_video.visibility == View.VISIBLE ->
                xwft_iv_close_video.performClick()
            xwft_camera_layout.visibility == View.VISIBLE -> {
                if (backEnable) {
                    closeCamera()
                    backEnable = false
                    // For 1000 ms, further back presses are ignored while the layout is still
                    // visible. Once the layout is hidden, a press falls through to
                    // super.onBackPressed.
                    xwft_camera_layout.postDelayed(
                        {
                            backEnable = true
                        }, 1000
                    )
                }
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Listeners are unregistered before their utilities are destroyed, and the media button is
     * released last.
     */
    override fun onDestroy() {
        super.onDestroy()
        xwft_camera_web_view.destroy()
        unRegisterListeners()
        destroyListeners()
        media_button.release()
    }

    /**
     * The camera is closed on every pause, and sensor and device listeners stop here. Location is
     * unregistered only in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        closeCamera()
        media_button.pausePlayback()
        SensorUtils.unRegister()
        DeviceUtils.unregister()
    }

    override fun onResume() {
        super.onResume()
        // Does nothing if closeCamera has already nulled the camera view. registerListeners
        // re-adds the listeners removed in onPause.
        xwftCameraView?.startPreview()
        xwft_camera_web_view.onResume()
        media_button.resumePlayback()
        registerListeners()
    }

}
