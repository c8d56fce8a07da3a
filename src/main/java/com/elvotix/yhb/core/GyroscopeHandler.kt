/*
 * Returns the current gyroscope reading to JS, or an error reply if reading the sensor throws.
 */
package com.elvotix.yhb.core

import com.elvotix.yhb.utils.SensorUtils
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler

/**
 *@Description : js获取陀螺仪数据
 */
object GyroscopeHandler : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        // With no callback the sensor is never read, since there is nowhere to send the value.
        callback?.let {
            try {
                it.onCallBack(SensorUtils.getGyroscope())
            } catch (e: Exception) {
                JsErrorHelper.callbackWithError("获取陀螺仪失败", it)
            }
        }
    }

}
