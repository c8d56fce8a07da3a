/*
 * Wraps an error message and turns it into a JSON string with Gson.
 */
package com.elvotix.yhb.model

import com.google.gson.Gson

data class JsCallBackErr(val msg: String)

fun JsCallBackErr.toError(): String {
    /**
     * For example, a msg of "fail" gives {"msg":"fail"}.
     */
    return Gson().toJson(this)
}
