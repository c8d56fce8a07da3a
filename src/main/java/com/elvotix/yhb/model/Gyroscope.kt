/*
 * Holds three mutable float readings, x, y and z, together as one value.
 */
package com.elvotix.yhb.model

data class Gyroscope(var x: Float, var y: Float, var z: Float)
