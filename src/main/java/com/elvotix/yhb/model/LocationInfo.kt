/*
 * Immutable location reading with coordinates, accuracy, speed and altitude, compared by value.
 */
package com.elvotix.yhb.model

/**
 * Callers must supply five values; type defaults to wgs84 and the other accuracies to zero.
 */
data class LocationInfo(val latitude: Double,
                        val longitude: Double,
                        val type: String = "wgs84",
                        val accuracy: Float,
                        val speed: Float,
                        val altitude: Double,
                        val verticalAccuracy:Float = 0.0f,
                        val horizontalAccuracy:Float = 0.0f,
                        val altitudeAccuracy: Float = 0.0f)
