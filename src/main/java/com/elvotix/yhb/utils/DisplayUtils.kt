/*
 * Reads the screen size in pixels from the display metrics, and the status bar height from the
 * platform dimension status_bar_height.
 */
package com.elvotix.yhb.utils

import android.content.Context

object DisplayUtils {
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Status bar height in pixels, 0 when the system gives none. */
    fun getStatusHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the name is unknown, hence the 0 fallback.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
