/*
 * Each function asks RxPermissions, created for the given activity, for a fixed set of permissions
 * and returns the Boolean Observable it gives back.
 */
package com.elvotix.yhb.utils

import android.Manifest
import android.support.v4.app.FragmentActivity

import io.reactivex.Observable

import vendor.common.core.permission.RxPermissions

/**
 * Requests camera, both storage permissions and audio recording together.
 */
fun checkFacePermission(act: FragmentActivity): Observable<Boolean> =
    RxPermissions(act).request(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO)

/**
 * Requests fine and coarse location together.
 */
fun checkLocationPermission(act: FragmentActivity): Observable<Boolean> =
    RxPermissions(act).request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)

fun checkStoragePermission(act: FragmentActivity): Observable<Boolean> =
    RxPermissions(act).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
