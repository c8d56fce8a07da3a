/*
 * Takes a photo for the web page once the CAMERA permission is granted. When the JSON option
 * carries a path, the activity sets its camera position from option.type and starts its own
 * preview with that path and the callback, leaving the reply to the activity. Otherwise the system
 * camera opens through MyImagePicker, and the photo comes back as base64 at option.quality,
 * wrapped in Image JSON. A denied permission or a failed encoding is reported through
 * JsErrorHelper.
 */
package com.elvotix.yhb.core

import com.google.gson.Gson
import com.elvotix.yhb.model.CameraOption
import com.elvotix.yhb.model.Image
import com.elvotix.yhb.rximagepicker.MyImagePicker
import com.elvotix.yhb.rximagepicker.core.RxImagePicker
import com.elvotix.yhb.rximagepicker.entity.Result
import io.reactivex.functions.Consumer
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler
import xw.fin.xw.util.toBase64
import xw.fin.xw.util.toJson
import vendor.common.core.permission.RxPermissions
import app.jsbridge.JsErrorHelper

class CameraHandler(private val activity: YhbWebActivity) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        // Parsed before the permission request; a null or empty data string gives a null option,
        // which takes the picker path.
        val option = Gson().fromJson(data, CameraOption::class.java)

        RxPermissions(activity).request(
            android.Manifest.permission.CAMERA
        ).subscribe(Consumer {
            if (it) {
                if (option?.path != null) {
                    activity.setCameraPosition(option.type)
                    activity.startPreview(
                        callback, option.path
                    )
                } else {
                    RxImagePicker.create(MyImagePicker::class.java).openCamera(activity)
                        .subscribe(Consumer<Result> { result ->
                            result.uri.toBase64(activity, option?.quality).subscribe(
                                Consumer { base64 ->
                                    callback?.onCallBack(Image(base64).toJson())
                                },
                                Consumer {
                                    callback?.let { callback ->
                                        JsErrorHelper.callbackWithError("获取相片失败", callback)
                                    }
                                })
                        })
                }
            } else {
                callback?.let {
                    JsErrorHelper.callbackWithError("获取相机权限失败", it)
                }
            }
        })
    }

}
