/*
 * Returns device information to JS after asking for READ_PHONE_STATE. The result of the permission
 * request does not decide whether the reply is sent.
 */
package com.elvotix.yhb.core

import android.Manifest
import com.elvotix.yhb.utils.DeviceUtils
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler
import vendor.common.core.permission.RxPermissions

/**
 *@Description :获取系统信息
 */
class SystemInfoHandler(private val activity: YhbWebActivity) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        try {
            RxPermissions(activity).request(
                Manifest.permission.READ_PHONE_STATE
            ).subscribe {
                // 无论是否授权都返回设备信息
                callback?.onCallBack(DeviceUtils.getDeviceInfo(activity))
            }
        } catch (e: Exception) {
            // Only exceptions thrown while making the request land here; errors emitted by the
            // permission stream are not routed to this block.
            callback?.let {
                JsErrorHelper.callbackWithError("获取设备信息失败", it)
            }
        }
    }

}
