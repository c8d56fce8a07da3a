package com.elvotix.yhb.rximagepicker.rximagepicker_extension_wechat

import com.elvotix.yhb.rximagepicker.rximagepicker_extension.MimeType

/**
 * Settings of the multi-image picker. The system picker has no capture tile, counters or grid,
 * so capture, countable and spanCount leave it as it is.
 */
@Suppress("UNUSED_PARAMETER")
class WechatConfigrationBuilder(private val mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean) {
    /**
     * One image is picked unless maxSelectable is set.
     */
    private var maxSelectable = 1

    fun capture(capture: Boolean) = this
    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }
    fun countable(countable: Boolean) = this
    fun spanCount(spanCount: Int) = this

    /**
     * These are the mime strings for EXTRA_MIME_TYPES, such as image/jpeg.
     */
    fun build() = Configuration(mimeTypes.map { it.type }.toTypedArray(), maxSelectable)

    class Configuration(val mimeTypes: Array<String>, val maxSelectable: Int)
}
