/*
 * Bundles nullable strings, integers, a push flag and two string-to-string maps into one
 * value-compared option object.
 */
package com.elvotix.yhb.model

/**
 * Only push has a default (false), so every other argument must be passed, even as an explicit
 * null.
 */
data class VerifyOption(val type: String?,
                        val faceType: String?,
                        val action: String?,
                        val path: String?,
                        val quality: String?,
                        val during: Int?,
                        val uploadPath: String?,
                        val picUploadType: String?,
                        val uploadType: String?,
                        val sdkKey: String?,
                        val picUploadPath: String?,
                        val minTime: Int?,
                        val maxTime: Int?,
                        val push: Boolean? = false,
                        val data: String?,
                        val headerParams: Map<String, String>?,
                        val params: Map<String, String>?)
