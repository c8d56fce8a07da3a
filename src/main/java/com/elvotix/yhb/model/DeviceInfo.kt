package com.elvotix.yhb.model

/**
 * Property names are snake_case so Gson serializes them unchanged as JSON keys; renaming a
 * property changes the key the receiving side sees. Keep names like pixe_latio as they stand.
 * Dimensions are plain Int and brightness a Float, with no unit or range enforced here.
 */
data class DeviceInfo(
    val device_id: String, //设备 ID
    val brand: String,  //手机品牌
    val model: String,  //机型
    val os_type: String,//操作系统类型
    val os_version: Int, //操作系统版本
    val screen_width: Int, //设备屏幕宽度
    val screen_height: Int, //设备屏幕高度
    val pixe_latio: Float,  //设备像素比
    val window_width: Int, //可使用窗口宽度
    val window_height: Int,//可使用窗口高度
    val sdk_version: String, //sdk版本
    val device_network_type: String, //网络类型
    val language: String, //语言
    val is_connected: Boolean, //是否连接
    val screen_brightness: Float, //屏幕亮度
    val screen_capture: Boolean, //是否录屏
    val wifi_enabled: Boolean, //wi-fi的连接状态
    val bluetooth_enabled: Boolean, //蓝牙的连接状态
    val notification_authorized: Boolean, //通知权限状态
    val status_bar_height: Int, //状态栏高度
    val battery_level: Int,
    val location_enabled :Boolean, //定位权限状态
    val microphone_authorized:Boolean,//麦克风权限状态
    val camera_authorized:Boolean, //摄像头权限状态
    val album_authorized :Boolean //相册权限状态
)
