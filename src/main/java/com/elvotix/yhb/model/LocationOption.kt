/*
 * Holds an option type and a nullable mode that defaults to once when omitted.
 */
package com.elvotix.yhb.model

data class LocationOption(val type: String?,
                          val mode: String? = "once")
