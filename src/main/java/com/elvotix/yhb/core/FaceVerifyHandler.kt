/*
 * Answers a JS request for face capture. It first asks for the face permissions, then starts a
 * capture with FaceDetector.BOTH, and replies through the JS callback. A success reply is a JSON
 * object with the status flag, the live score and the captured bitmap as Base64 text. A permission
 * denial, a failed capture, an error from the permission stream or an exception while subscribing
 * each send an error reply instead.
 */
package com.elvotix.yhb.core

import android.util.Base64
import com.elvotix.yhb.model.JsCallBackErr
import com.elvotix.yhb.model.toError
import com.elvotix.yhb.utils.checkFacePermission
import org.json.JSONObject
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler

/**
 *@Description : js主动请求人脸录入
 */
class FaceVerifyHandler(
    val activity: YhbWebActivity
) : JsMessageHandler {
    /**
     * Replies to JS with the live score and a Base64 face image, or with an error; nothing is sent
     * back when callback is null.
     */
    override fun handler(data: String?, callback: JsCallback?) {
        try {
            checkFacePermission(activity)
                .subscribe({ granted ->
                    if (granted) {
                        // 权限授权成功
                        FaceDetector.startCapture(activity, FaceDetector.BOTH)
                            .subscribe({
                                // The image bytes are read from the stream that faceDetector
                                // builds from the captured bitmap, then encoded with NO_WRAP so
                                // the Base64 value has no line breaks inside the JSON string.
                                callback?.onCallBack(
                                    JSONObject().also { jo ->
                                        jo.put(
                                            JsPackHelper.STATUS, JsPackHelper.TRUE
                                        ).put("livescore", it.liveScore)
                                            .put("image", Base64.encodeToString(
                                                activity.faceDetector.bmp2InputStream(it.bitmap).readBytes(),
                                                Base64.NO_WRAP
                                            ))
                                    }.toString()
                                )
                            }, {
                                // 活体检测未成功的异常
                                callback?.onCallBack(JsCallBackErr(it.message.toString()).toError())
                            })
                    } else {
                        // 权限授权失败
                        callback?.let {
                            JsErrorHelper.callbackWithError("录像失败,请重试", it)
                        }
                    }
                }) { throwable ->
                    callback?.onCallBack(JsCallBackErr(throwable.message.toString()).toError())
                }
        } catch (e: Exception) {
            // Only exceptions thrown while setting up the subscription reach here; errors emitted
            // later go to the onError lambdas above.
            callback?.let {
                JsErrorHelper.callbackWithError("录像失败,请重试", it)
            }
        }
    }

}
