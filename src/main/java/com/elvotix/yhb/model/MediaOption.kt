/*
 * Media options; every field is nullable, and reload and loop default to false when omitted.
 */
package com.elvotix.yhb.model

data class MediaOption(val type: String?,
                       val url: String?,
                       val action: String?,
                       val text: String?,
                       val reload: Boolean? = false,
                       val loop: Boolean? = false)
