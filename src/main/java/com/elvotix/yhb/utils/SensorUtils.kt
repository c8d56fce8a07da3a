/*
 * Keeps the latest accelerometer and gyroscope readings in fields by listening to both sensors.
 * getAccelerometer and getGyroscope return those readings as JSON on demand. register has to run
 * first, or the getters return zeros. unRegister stops updates but keeps the last values; destroy
 * clears the cached manager and sensors.
 */
package com.elvotix.yhb.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.google.gson.Gson
import com.elvotix.yhb.model.Acceleration
import com.elvotix.yhb.model.Gyroscope

import xw.fin.xw.util.trimFloat

object SensorUtils : SensorEventListener {
    fun register(context: Context) {
        if (sensorManager == null) {
            // The manager and both default sensors are looked up once and cached, so later
            // register calls reuse them.
            sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
        if (accelerationSensor == null) {
            accelerationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }
        if (gyroscopeSensor == null) {
            gyroscopeSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        }
        // Both sensors deliver to this one listener at game rate, and onSensorChanged tells them
        // apart by type.
        sensorManager?.registerListener(
            this,
            accelerationSensor,
            SensorManager.SENSOR_DELAY_GAME
        )
        sensorManager?.registerListener(
            this,
            gyroscopeSensor,
            SensorManager.SENSOR_DELAY_GAME
        )
    }

    /**
     * One call removes this listener from both sensors.
     */
    fun unRegister() {
        sensorManager?.unregisterListener(this)
    }

    /**
     * Does not unregister; it only drops references so the next register looks everything up
     * again.
     */
    fun destroy() {
        sensorManager = null
        accelerationSensor = null
        gyroscopeSensor = null
    }

    private var sensorManager: SensorManager? = null
    private var accelerationX: Float = 0f
    private var accelerationY: Float = 0f
    private var accelerationZ: Float = 0f
    private var gyroscopeX: Float = 0f
    private var gyroscopeY: Float = 0f
    private var gyroscopeZ: Float = 0f
    private var accelerationSensor: Sensor? = null
    private var gyroscopeSensor: Sensor? = null

    /**
     * Returns the last stored values, trimmed by trimFloat; these are 0 before any event arrives.
     */
    fun getAccelerometer(): String =
        Gson().toJson(Acceleration(x = accelerationX.trimFloat(), y = accelerationY.trimFloat(), z = accelerationZ.trimFloat()))

    fun getGyroscope(): String = Gson().toJson(
        Gyroscope(x = gyroscopeX.trimFloat(), y = gyroscopeY.trimFloat(), z = gyroscopeZ.trimFloat())
    )

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * values[0..2] are the x, y and z axes; acceleration is in m/s² and includes gravity, and the
     * gyroscope gives rad/s.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            when (it.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    accelerationX = event.values[0]
                    accelerationY = event.values[1]
                    accelerationZ = event.values[2]
                }
                Sensor.TYPE_GYROSCOPE -> {
                    gyroscopeX = event.values[0]
                    gyroscopeY = event.values[1]
                    gyroscopeZ = event.values[2]
                }
            }
        }

    }
}
