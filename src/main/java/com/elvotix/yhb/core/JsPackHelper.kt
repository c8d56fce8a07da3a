package com.elvotix.yhb.core

/** Keys and values of the answers packed for the page. */
object JsPackHelper {
    /**
     * STATUS is a key of packed answers, and TRUE is its value.
     */
    const val STATUS = "status"
    const val TRUE = true
}
