/*
 * Holds album options; count defaults to 1 when omitted in Kotlin calls.
 */
package com.elvotix.yhb.model

data class AlbumOption(val type: String?, val count: Int? = 1, val quality: String?)
