/*
 * Collects device, display, network, battery, permission and screenshot state into one JSON
 * string, and runs a screenshot listener whose only effect is to set a flag that the snapshot
 * reports. getDeviceInfo reads every value fresh on each call except that flag. The flag is driven
 * by the ScreenShotListenManager held in this object, which registerListener, unregister and
 * destroy control. A screenshot is only noticed after registerListener has run. destroy drops the
 * manager without stopping it, so unregister has to come first for listening to end.
 */
package com.elvotix.yhb.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat

import com.google.gson.Gson
import com.elvotix.yhb.model.DeviceInfo

import java.util.UUID

import app.jsbridge.JsErrorHelper.builderOf
import xw.fin.xw.util.logDebug

object DeviceUtils {

    /**
     * Settings.System.getInt without a default throws SettingNotFoundException when no brightness
     * value is stored, and nothing here catches it, so it reaches the caller.
     */
    @Throws(Settings.SettingNotFoundException::class)
    fun getDeviceInfo(context: Context): String {
        val deviceUid: String = getUniqueId(context)
        logDebug(deviceUid)
        val brand: String = Build.BRAND // 手机品牌
        val model: String = Build.MODEL  // 手机型号
        val androidVersion: Int = Build.VERSION.SDK_INT  // 系统版本
        val device: String = "Android"   //设备类型
        val resolutionWidth: Int = DisplayUtils.getWidth(context) //分辨率_宽
        val resolutionHeight: Int = DisplayUtils.getHeight(context) //分辨率_高
        val zoomScale: Float = context.resources.displayMetrics.density //缩放刻度
        val realResolutionWidth: Int = DisplayUtils.getWidth(context) //真实分辨率_宽
        // Full height minus the status bar, e.g. 2340 - 80 = 2260; the width is read by the same
        // call as resolutionWidth.
        val realResolutionHeight: Int =
            DisplayUtils.getHeight(context) - DisplayUtils.getStatusHeight(context) //真实分辨率_高

        val networkType: String = NetUtils.getNetType(context) //网络类型

        val lang: String = context.resources.configuration.locale.language // 语言

        val networkState: Boolean = NetUtils.isNetConnected(context) //网络连接状态
        // The raw stored system setting, widened to Float with no scaling.
        val brightness: Float =
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                .toFloat()

        // True once any screenshot has been seen since listening started; nothing in this object
        // sets it back to false.
        val isHasScreenShot = hasShot
        val hasProxy = NetUtils.isWifiConnected(context)

        val hasNotify =
            NotificationManagerCompat.from(context).areNotificationsEnabled()  // 是否允许通知栏
        val statusBarSpace: Int = DisplayUtils.getStatusHeight(context)

        val batteryLevel: Int = getBatteryPercentage(context)

        val isHasLocationPermission = checkPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val isHasMicPermission = checkPermission(context, Manifest.permission.RECORD_AUDIO)
        val isHasCameraPermission = checkPermission(context, Manifest.permission.CAMERA)
        // The storage check runs only on API 16 and up; older systems are reported as granted.
        val isHasReadPhotoPermission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                checkPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            } else {
                true
            }

        val webviewVersion = "2"

        // Arguments are positional, so their order must match the DeviceInfo constructor; the
        // literal false fills the slot after hasProxy with a fixed value.
        return Gson().toJson(
            DeviceInfo(
                deviceUid, brand, model, device, androidVersion, resolutionWidth,
                resolutionHeight, zoomScale, realResolutionWidth, realResolutionHeight, webviewVersion,
                networkType, lang, networkState, brightness,
                isHasScreenShot, hasProxy, false, hasNotify, statusBarSpace,
                batteryLevel, isHasLocationPermission, isHasMicPermission, isHasCameraPermission, isHasReadPhotoPermission
            )
        )
    }

    private fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * The percentage comes from the sticky battery broadcast, e.g. level 45 of scale 100 gives
     * 0.45 and then 45, and toInt truncates.
     */
    private fun getBatteryPercentage(context: Context): Int {
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // With a null receiver, nothing is registered; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        val batteryStatus = context.registerReceiver(null, iFilter)

        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

        // Dividing by a Float keeps the fraction that Int division would drop to 0.
        val batteryPct = level / scale.toFloat()

        return (batteryPct * 100).toInt()
    }

    /**
     * 获取 uuid
     */
    @SuppressLint("MissingPermission")
    private fun getUniqueId(context: Context): String {
        var serial: String? = null
        // Each appended digit is a field's length mod 10, so a brand of 6 characters adds 6 and a
        // model of 11 adds 1, giving 13 digits after the builderOf("35") start.
        val mDeviceId =
            builderOf("35")
                .append(Build.BOARD.length % 10)
                .append(Build.BRAND.length % 10)
                .append(Build.CPU_ABI.length % 10)
                .append(Build.DEVICE.length % 10)
                .append(Build.DISPLAY.length % 10)
                .append(Build.HOST.length % 10)
                .append(Build.ID.length % 10)
                .append(Build.MANUFACTURER.length % 10)
                .append(Build.MODEL.length % 10)
                .append(Build.PRODUCT.length % 10)
                .append(Build.TAGS.length % 10)
                .append(Build.TYPE.length % 10)
                .append(Build.USER.length % 10) //13 digits
                .toString()
        try {

            // Build.getSerial is used only on API 26 to 28 with READ_PHONE_STATE granted; every
            // other case reads Build.SERIAL.
            serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    Build.getSerial()
                } else {
                    Build.SERIAL
                }
            } else {
                Build.SERIAL
            }

            // The two hashCode ints are sign-extended to Long and form the high and low halves, so
            // the same device fields always give the same UUID.
            return UUID(
                mDeviceId.hashCode().toLong(), serial!!.hashCode()
                    .toLong()
            ).toString()
        } catch (e: Exception) {
            // Any exception here, including a null serial hitting the !! above, falls back to a
            // fixed serial, leaving the id dependent only on the build fields.
            e.printStackTrace()
            // fall back to a fixed value when the serial cannot be read
            serial = "serial"
        }
        logDebug(serial!!)
        return UUID(
            mDeviceId.hashCode().toLong(), serial.hashCode()
                .toLong()
        ).toString()
    }


    /**
     * The manager is created only once; repeat calls just reach the guarded start.
     */
    fun registerListener(context: Context) {
        if (screenShotListenManager == null) {
            screenShotListenManager = ScreenShotListenManager.newInstance(context)
        }
        startScreenShotListen()
    }

    fun unregister() {
        stopScreenShotListen()
    }

    /**
     * Clears the reference only and does not stop listening or reset isHasScreenShotListener.
     */
    fun destroy() {
        screenShotListenManager = null
    }

    private var hasShot = false
    private var screenShotListenManager: ScreenShotListenManager? = null

    private var isHasScreenShotListener = false
    /**
     * The isHasScreenShotListener guard keeps repeat registerListener calls from attaching the
     * callback and starting the manager twice.
     */
    private fun startScreenShotListen() {
        if (!isHasScreenShotListener) {
            screenShotListenManager?.setListener {
                hasShot = true
            }
            screenShotListenManager?.startListen()
            isHasScreenShotListener = true
        }
    }

    /**
     * Stops only if a start was recorded, and clears the guard so a later registerListener can
     * start again.
     */
    private fun stopScreenShotListen() {
        if (isHasScreenShotListener) {
            screenShotListenManager?.stopListen()
            isHasScreenShotListener = false
        }
    }

}
