package com.elvotix.yhb.jsbridge

/**
 * Native handler the page calls by name; callback is null when the page expects no answer.
 */
interface JsMessageHandler {
    /**
     * This runs on the UI thread. data is null when the page sent none.
     */
    fun handler(data: String?, callback: JsCallback?)
}
