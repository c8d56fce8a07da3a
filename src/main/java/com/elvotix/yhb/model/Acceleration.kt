package com.elvotix.yhb.model

/**
 * Accelerometer reading on the three axes, in m/s².
 */
data class Acceleration(var x: Float, var y: Float, var z: Float)
