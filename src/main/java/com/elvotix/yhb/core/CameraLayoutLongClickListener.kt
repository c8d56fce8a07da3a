/*
 * Consumes every long press on a view and does nothing else, since it returns true.
 */
package com.elvotix.yhb.core

import android.view.View

/**
 * 长按监听
 */
object CameraLayoutLongClickListener : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        return true
    }

}
