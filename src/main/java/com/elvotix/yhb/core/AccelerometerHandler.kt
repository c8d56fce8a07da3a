package com.elvotix.yhb.core

import com.elvotix.yhb.utils.SensorUtils
import sdk.base.core.bridge.JsCallback
import sdk.base.core.bridge.JsMessageHandler
import app.jsbridge.JsErrorHelper

object AccelerometerHandler : JsMessageHandler {
    /**
     * Any exception from reading the sensor is turned into an error callback instead of escaping
     * to the bridge.
     */
    override fun handler(data: String?, callback: JsCallback?) {
        try {
            callback?.onCallBack(SensorUtils.getAccelerometer())
        }catch (e:Exception){
            callback?.let { JsErrorHelper.callbackWithError("获取加速计失败", it) }
        }
    }

}
