/*
 * Receives the location-permission result and, if granted, registers a listener that sends each
 * new position to the page. It also records the position on the activity.
 */
package com.elvotix.yhb.core

import android.util.Log
import com.elvotix.yhb.utils.LocationUtils
import io.reactivex.functions.Consumer

class LocationListenerConsumer(
    private val activity: YhbWebActivity
) : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        if (granted) {
            LocationUtils.register(
                activity,
                object : LocationUtils.OnLocationChangedListener {
                    // Each update is first cached in currentLocation and then pushed to the page's
                    // onLocationChanged handler; the page's reply is only logged.
                    override fun onChanged(location: String) {
                        activity.currentLocation = location
                        activity.xwftWebView.callHandler(
                            "onLocationChanged", location
                        ) {
                            Log.d("TAG_YHB", it)
                        }
                    }
                })
        }
        // The flag is set after both outcomes, so it reflects that the request was handled, not
        // that a listener exists.
        activity.locationListenerRegister = true
    }

}
