/*
 * Vibrates with one of three named strengths, creating the Vibrator lazily on first use and then
 * reusing it.
 */
package com.elvotix.yhb.utils

import android.Manifest
import android.content.Context
import android.os.Vibrator
import android.support.annotation.RequiresPermission

object ShockUtils {
    private var vibrator: Vibrator? = null

    @RequiresPermission(Manifest.permission.VIBRATE)
    fun shock(context: Context, type: String? = "Heavy") {
        if (vibrator == null) {
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // Patterns alternate wait and on times in ms, and -1 means no repeat: "Light" is one 50 ms
        // buzz, "Medium" two 100 ms pulses, and "Heavy" three 150 ms pulses.
        when (type) {
            "Light" -> vibrator!!.vibrate(50)
            "Medium" -> vibrator!!.vibrate(longArrayOf(100, 100, 100, 100 ), -1)
            "Heavy" -> vibrator!!.vibrate(longArrayOf(100, 150, 100, 150, 100, 150), -1)
            else -> {
                // A null or unknown type plays the same pattern as "Heavy".
                vibrator!!.vibrate(longArrayOf(100, 150, 100, 150, 100, 150), -1)
            }
        }
    }
}
