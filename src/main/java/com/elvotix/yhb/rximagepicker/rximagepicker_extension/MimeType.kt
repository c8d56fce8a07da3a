/*
 * Lists five image MIME types; ofImage returns all of them as an EnumSet.
 */
package com.elvotix.yhb.rximagepicker.rximagepicker_extension

import java.util.EnumSet

enum class MimeType(val type: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp");

    companion object {
        fun ofImage(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
