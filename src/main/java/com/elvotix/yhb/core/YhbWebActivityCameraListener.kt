/*
 * Takes camera results for YhbWebActivity and hands them to its web pages through the JS bridge. A
 * captured bitmap becomes a file on an IO thread via CaptureSuccessFunction. Back on the main
 * thread, that file is either uploaded, with the response sent to the page's handler, or read into
 * a Base64 data URI and returned through the JsCallback. A recorded video is checked against the
 * option's minimum time using the activity's recordStart and recordEnd, then uploaded, and
 * faceType decides which web view gets the result. With a null option, a photo goes to the
 * callback and a video is ignored.
 */
package com.elvotix.yhb.core

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import android.util.Log

import com.elvotix.yhb.R
import com.elvotix.yhb.jsbridge.BridgeWebView
import com.elvotix.yhb.model.Image
import com.elvotix.yhb.model.JsCallBackErr
import com.elvotix.yhb.model.VerifyOption
import com.elvotix.yhb.model.toError
import com.elvotix.yhb.utils.FileUtil
import com.elvotix.yhb.utils.UploadUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import app.jsbridge.JsErrorHelper

import com.elvotix.yhb.jsbridge.JsCallback
import xw.fin.xw.util.logDebug
import xw.fin.xw.util.logInfo
import xw.fin.xw.util.showToast
import xw.fin.xw.util.toJson
import app.common.core.base.listener.CameraListener

/**
 * option and callback may both be null, and the callback is used only on the non-face photo path,
 * for both success and error.
 */
class YhbWebActivityCameraListener(private val activity: YhbWebActivity, private val option: VerifyOption?, private val callback: JsCallback?
) : CameraListener{
    override fun captureSuccess(bitmap: Bitmap) {
        val quality = option?.quality
        // Any quality other than "high" or "mid", including a null option or quality, falls to
        // 150; for example, "mid" passes 500 to CaptureSuccessFunction.
        val maxSize = when (quality) {
            "high" -> 1024
            "mid" -> 500
            else -> 150
        }
        logInfo("captureSuccess main thread" +(Looper.getMainLooper() == Looper.myLooper()).toString())
        // The bitmap-to-file step runs on an IO thread, and the result is observed on the main
        // thread, where the web views and the callback are called.
        Flowable.just(bitmap).observeOn(Schedulers.io()).map { bm ->
            CaptureSuccessFunction(activity, bm, maxSize).apply(bm)
        }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ file ->
                    if (option != null && option.faceType != "picture") {
                        if (option.picUploadPath != null) {
                            val type = option.picUploadType ?: "images"
                            // Upload type falls back to "images", and the file is deleted after
                            // either outcome once handleFaceCameraResult has been given the
                            // response or an error.
                            UploadUtils.uploadFile(type, option.picUploadPath, file, option.headerParams, option.params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({

                                activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).callHandler("handleFaceCameraResult", it, null)
                                file.delete()
                            }) {
                                activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).callHandler("handleFaceCameraResult", JsCallBackErr("文件上传失败,请重试").toError(), null)
                                file.delete()
                            }
                        }
                    } else {
                        // The file must be read before it is deleted, and NO_WRAP keeps the Base64
                        // free of line breaks so the data URI stays in one piece.
                        val base64Image = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                        file.delete()
                        val data = Image("data:image/jpg;base64,$base64Image").toJson()
                        // The camera is closed before the JsCallback receives the JSON image.
                        activity.closeCamera()
                        callback?.onCallBack(data)
                    }
                }) {
                    // Capture errors follow the same faceType split: face photos report to the
                    // camera page's handler, and others go to the JsCallback if one was given.
                    if (option != null && option.faceType != "picture") {
                        activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).callHandler("handleFaceCameraResult", JsCallBackErr("拍照失败").toError(), null)
                    } else {
                        if (callback != null) {
                            JsErrorHelper.callbackWithError("拍照失败", callback)
                        }
                    }
                }
    }

    override fun recordSuccess(filePath: String?,firstFrame: Bitmap?) {
        if (option != null) {
            //判断录制时长
            if (activity.recordEnd - activity.recordStart < (option.minTime?:0)) {
                Log.d("CJT", "deleteFile success is" + FileUtil.deleteFile(filePath))
                activity.showToast("录制时间过短")
            } else {
                if (filePath != null) {
                    // Upload type falls back to "video", and the upload response is handled on the
                    // main thread.
                    val type = option.uploadType ?: "video"
                    UploadUtils.uploadFile(type, option.uploadPath,
                            File(filePath), option.headerParams, option.params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                        // faceType "action" sends results to handleFaceVideoResult on the camera
                        // web view, and any other faceType, including null, goes to
                        // onFaceVerifyResult on the activity's xwftWebView.
                        if (option.faceType == "action") {
                            logDebug("handleFaceVideoResult"+it)
                            activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).callHandler("handleFaceVideoResult", it, null)
                        } else {
                            activity.xwftWebView.callHandler("onFaceVerifyResult", it, null)
                        }
                    }) {
                        if (option.faceType == "action") {
                            activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).callHandler("handleFaceVideoResult", JsCallBackErr("文件上传失败,请重试").toError(), null)
                        } else {
                            activity.xwftWebView.callHandler("onFaceVerifyResult", JsCallBackErr("文件上传失败,请重试").toError(), null)
                        }
                    }
                } else {
                    // A null path leaves nothing to upload, so the same routing reports a
                    // recording error instead.
                    if (option.faceType == "action") {
                        activity.findViewById<BridgeWebView>(R.id.xwft_camera_web_view).callHandler("handleFaceVideoResult", JsCallBackErr("录制视频失败,请重试").toError(), null)
                    } else {
                        activity.xwftWebView.callHandler("onFaceVerifyResult", JsCallBackErr("录制视频失败，请重试").toError(), null)
                    }
                }
            }
        }
    }
}
