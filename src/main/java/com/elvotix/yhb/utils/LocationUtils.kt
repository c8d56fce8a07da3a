/*
 * Keeps one LocationManager and at most one LocationListener in a process-wide object. getLocation
 * only reads cached locations and starts no provider. register replaces any earlier registration
 * with a single listener on every enabled provider, which sends each location as JSON on the main
 * thread until unRegister. unRegister removes updates through the cached manager, so it must run
 * before destroy, which drops that manager.
 */
package com.elvotix.yhb.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import com.elvotix.yhb.model.LocationInfo
import xw.fin.xw.util.toJson
import xw.fin.xw.util.trimDouble

/**
 * Location as LocationInfo JSON: the newest last known fix, or updates while registered.
 */
@SuppressLint("MissingPermission")
object LocationUtils {

    interface OnLocationChangedListener {
        fun onChanged(location: String)
    }

    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    private fun manager(context: Context): LocationManager =
        locationManager ?: (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).also { locationManager = it }

    /** Null when no enabled provider knows a location. */
    fun getLocation(context: Context): String? {
        val manager = manager(context)
        // Example: a gps location at time 100 and a network location at time 250 give the network
        // one. With no cached locations the result is null.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.toInfo()
    }

    fun register(context: Context, listener: OnLocationChangedListener) {
        // Removes the earlier listener first, so one register call never delivers twice.
        unRegister()
        val manager = manager(context)
        val updates = LocationListener { listener.onChanged(it.toInfo()) }
        locationListener = updates
        for (provider in manager.getProviders(true)) {
            // A 1000 ms minimum interval and no minimum distance, so updates do not wait for
            // movement.
            manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper())
        }
    }

    fun unRegister() {
        locationListener?.let { locationManager?.removeUpdates(it) }
        locationListener = null
    }

    fun destroy() {
        locationManager = null
    }

    private fun Location.toInfo(): String {
        // Vertical accuracy exists only from API 26, and only when the location carries it.
        // Otherwise 0 is sent for both verticalAccuracy and altitudeAccuracy.
        val vertical = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasVerticalAccuracy()) verticalAccuracyMeters else 0f
        return LocationInfo(
            latitude.trimDouble(), longitude.trimDouble(), accuracy = accuracy, speed = speed, altitude = altitude,
            verticalAccuracy = vertical, horizontalAccuracy = accuracy, altitudeAccuracy = vertical
        ).toJson()
    }
}
