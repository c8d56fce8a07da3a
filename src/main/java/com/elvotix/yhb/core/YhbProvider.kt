/*
 * A FileProvider that runs YHB.init when it is created, so RequestSigner is filled even without
 * YHB.with.
 */
package com.elvotix.yhb.core

import android.support.v4.content.FileProvider

class YhbProvider : FileProvider() {
    //当应用启动后第一调入后就会被调用
    override fun onCreate(): Boolean {
        val context = context
        if (context != null) {
            YHB.init(context)
        }
        return super.onCreate()
    }
}
