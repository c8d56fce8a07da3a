package com.elvotix.yhb.jsbridge

/**
 * Answer channel of one bridge message; data is the JSON text handed back.
 */
fun interface JsCallback {
    /**
     * data is null when the other side sent none.
     */
    fun onCallBack(data: String?)
}
