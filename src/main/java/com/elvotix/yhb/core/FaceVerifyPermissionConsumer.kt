/*
 * Receives the permission result for face verification. When it is granted, it parses the
 * VerifyOption JSON, sets the camera position, starts the preview when push is true and forwards
 * any option.data. For faceType "action" the data goes both to the JS callback and to the main web
 * view's onFaceVerifyResult handler. For any other type, only the overlay web view's
 * handleFaceVerifyResult handler receives it. Denial sends an error message.
 */
package com.elvotix.yhb.core

import com.google.gson.Gson
import com.elvotix.yhb.R
import com.elvotix.yhb.jsbridge.BridgeWebView
import com.elvotix.yhb.model.VerifyOption
import io.reactivex.functions.Consumer
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import xw.fin.xw.util.logDebug

class FaceVerifyPermissionConsumer(
    private val parent: FaceVerifyHandler,
    private val optionJson: String?,
    private val callback: JsCallback?
) : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        if (granted) {
            val option = Gson().fromJson(optionJson, VerifyOption::class.java)
            option?.let {
                parent.activity.setCameraPosition(it.type)
                // push is a nullable Boolean, and null is treated like false.
                if (it.push == true) {
                    parent.activity.startPreview(callback, it.path.toString(), it)
                }
                if (option.data != null) {
                    if (option.faceType == "action") {
                        callback?.onCallBack(option.data)
                        parent.activity.xwftWebView.callHandler(
                            "onFaceVerifyResult", option.data, null
                        )
                    } else {

                        parent.activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view)
                            .callHandler(
                                "handleFaceVerifyResult", option.data, null
                            )
                    }
                    logDebug(option.data.toString())
                }
            }
        } else {
            callback?.let {
                JsErrorHelper.callbackWithError("获取相机或存储权限失败", it)
            }
        }
    }

}
