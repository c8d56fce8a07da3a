/*
 * Wraps one nullable pasteboardStr string as a data class value.
 */
package com.elvotix.yhb.model

data class ClipboardData(
        val pasteboardStr: String?)
