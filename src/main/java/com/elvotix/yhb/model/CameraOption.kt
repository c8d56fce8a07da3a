/*
 * Carries camera options: type, action, path and quality, all nullable.
 */
package com.elvotix.yhb.model

data class CameraOption(val type: String?, val action: String?,val path: String?, val quality: String?)
