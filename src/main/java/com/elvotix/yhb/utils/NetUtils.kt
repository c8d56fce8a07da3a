/*
 * Answers connectivity questions from ConnectivityManager's active network. getNetType maps mobile
 * subtypes to generations: NR becomes 5g, LTE 4g, and the five listed older types 2g. Every other
 * mobile subtype, unknown ones included, becomes 3g.
 */
package com.elvotix.yhb.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object NetUtils {
    private fun activeNetwork(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

    fun isNetConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    fun isWifiConnected(context: Context): Boolean =
        activeNetwork(context)?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    /** "wifi", "2g" to "5g", "none" without a connection, else "unknown". */
    fun getNetType(context: Context): String {
        val info = activeNetwork(context)
        if (info == null || !info.isConnected) return "none"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            // Example: a mobile network with subtype HSPA falls to the else branch and is reported
            // as 3g.
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_NR -> "5g"
                TelephonyManager.NETWORK_TYPE_LTE -> "4g"
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
                else -> "3g"
            }
            else -> "unknown"
        }
    }
}
