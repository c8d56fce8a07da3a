/*
 * Handles the page's back request on the UI thread. If the camera overlay is visible, it is closed
 * and an empty JSON object answers the page; otherwise the activity finishes without any reply.
 */
package com.elvotix.yhb.core

import android.view.View
import android.widget.FrameLayout
import com.elvotix.yhb.R
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler

class BackHandler(private val activity: YhbWebActivity) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        activity.runOnUiThread {
            val frameLayout: FrameLayout = activity.findViewById(R.id.xwft_camera_layout)
            if (frameLayout.visibility == View.VISIBLE) {
                activity.closeCamera()
                callback?.onCallBack("{}")
            } else {
                activity.finish()
            }
        }

    }

}
