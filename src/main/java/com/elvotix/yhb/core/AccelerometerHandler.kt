/*
 * Answers a JS bridge call with the accelerometer reading from SensorUtils, or reports an error
 * message through the callback if reading it throws.
 */
package com.elvotix.yhb.core

import com.elvotix.yhb.utils.SensorUtils
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler
import app.jsbridge.JsErrorHelper

object AccelerometerHandler : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        try {
            callback?.onCallBack(SensorUtils.getAccelerometer())
        }catch (e:Exception){
            callback?.let { JsErrorHelper.callbackWithError("获取加速计失败", it) }
        }
    }

}
