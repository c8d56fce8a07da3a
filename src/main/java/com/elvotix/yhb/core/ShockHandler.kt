/*
 * Vibrates the device for a JS request once the VIBRATE permission result arrives. The data JSON
 * can choose a vibration type. Only a denial or a stream error sends a reply; a successful
 * vibration sends nothing back.
 */
package com.elvotix.yhb.core

import android.Manifest
import com.google.gson.Gson
import com.elvotix.yhb.model.Option
import com.elvotix.yhb.model.JsCallBackErr
import com.elvotix.yhb.model.toError
import com.elvotix.yhb.utils.ShockUtils
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler
import vendor.common.core.permission.RxPermissions

/**
 *@Description :js震动
 */
class ShockHandler(
    private val activity: YhbWebActivity
) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        RxPermissions(activity).request(
            Manifest.permission.VIBRATE
        ).subscribe({
            if (it) {
                // Null data, or JSON that Gson turns into null, gives the default vibration;
                // otherwise option.type is passed to ShockUtils.
                if (data == null) {
                    ShockUtils.shock(activity)
                } else {
                    val option = Gson().fromJson(data, Option::class.java)
                    if (option == null) {
                        ShockUtils.shock(activity)
                    } else {
                        ShockUtils.shock(activity, option.type)
                    }
                }
            } else {
                callback?.let {
                    JsErrorHelper.callbackWithError(
                        "获取震动权限失败",
                        it
                    )
                }
            }
        }, {
            // Errors from the permission stream, including JSON that fails to parse in the
            // subscriber, are returned with their message.
            callback?.onCallBack(JsCallBackErr(it.message.toString()).toError())
        })
    }

}
