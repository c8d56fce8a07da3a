/*
 * Handles a JS location request after the location permission check. The data JSON picks the mode.
 * Type "always" hands off to the activity's continuous listener, and no reply is sent here in that
 * case. Any other type, or no options at all, takes a single reading and sends it back. A denied
 * permission, a missing reading, or an exception in either the subscriber or the setup all end in
 * an error reply.
 */
package com.elvotix.yhb.core

import com.google.gson.Gson
import com.elvotix.yhb.model.LocationOption
import com.elvotix.yhb.utils.LocationUtils
import com.elvotix.yhb.utils.checkLocationPermission
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler

/**
 *@Description :js获取定位
 */
class LocationHandler(
    private val activity: YhbWebActivity
) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        try {
            checkLocationPermission(activity)
                .subscribe({ granted ->
                    if (granted) {
                        // Gson returns null for null or empty data, so a request without options
                        // falls through to the single-reading branch.
                        val location = Gson().fromJson(data, LocationOption::class.java)
                        // Only the exact string "always" selects continuous updates; the activity
                        // takes over from here and the callback is left unanswered.
                        if (location != null && location.type == "always") {
                            // 实时
                            activity.registerLocationListener()
                        } else {
                            // 单次
                            val locationInfo = LocationUtils.getLocation(activity)
                            // A null from LocationUtils means no position was available, and this
                            // is reported as an error instead of being passed to JS.
                            if (locationInfo != null) {
                                callback?.onCallBack(locationInfo)
                            } else {
                                callback?.let {
                                    JsErrorHelper.callbackWithError(
                                        "获取地理位置失败",
                                        it
                                    )
                                }
                            }
                        }
                    } else {
                        // 权限授权失败
                        callback?.let {
                            JsErrorHelper.callbackWithError(
                                "获取定位权限失败",
                                it
                            )
                        }
                    }
                }) {
                    // Unparsable options, or a failure while locating, are reported to JS.
                    callback?.let {
                        JsErrorHelper.callbackWithError(
                            "获取地理位置失败",
                            it
                        )
                    }
                }
        } catch (e: Exception) {
            // Catches failures thrown while requesting the permission, before any value is
            // emitted.
            callback?.let {
                JsErrorHelper.callbackWithError(
                    "获取地理位置失败",
                    it
                )
            }
        }
    }

}
