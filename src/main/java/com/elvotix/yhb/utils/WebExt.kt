/*
 * Applies one fixed set of WebSettings to a BridgeWebView: JavaScript, zoom, a cache mode chosen
 * from current connectivity, layer type by API level, DOM and database storage, file access,
 * layout, fonts, geolocation and media autoplay. Geolocation, database and AppCache all point at a
 * yhbcache folder under the app cache directory. On Android P and later it also finds the current
 * process name. It tries /proc cmdline, then the ActivityManager process list, then reflection,
 * each step running only if the previous one left the name empty. Non-main processes then get a
 * WebView data directory suffix.
 */
package com.elvotix.yhb.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.elvotix.yhb.jsbridge.BridgeWebView
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

fun BridgeWebView.setDefaultSetting() {
    //启用支持javascript
    settings.javaScriptEnabled = true
    settings.javaScriptCanOpenWindowsAutomatically = true
    //支持缩放
    settings.setSupportZoom(true)
    //设置内置的缩放控件
    settings.builtInZoomControls = false
    //禁用密码保存
    settings.savePassword = false
    // Chosen once at call time, so it does not follow later connectivity changes; offline, cached
    // resources are used even when expired.
    if (NetUtils.isNetConnected(context)) {
        settings.cacheMode = WebSettings.LOAD_DEFAULT
    } else {
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
    }

    //硬件加速设置
    when {
        // Branches are tested in order and the three conditions cover every API level, so exactly
        // one layer type is set.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }
    //web字体大小
    settings.textZoom = 100
    //开启 database storage API 功能
    settings.databaseEnabled = true
    //启用应用缓存
    settings.setAppCacheEnabled(true)
    //设置是否自动加载图片
    settings.loadsImagesAutomatically = true
    //不支持多窗口
    settings.setSupportMultipleWindows(false)
    //是否阻塞加载网络图片，设置false表示不阻塞
    settings.blockNetworkImage = false
    //不允许从 file URI 加载的JavaScript访问其他URI的内容
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // Scripts from file URLs stay confined even though allowFileAccess below lets the view
        // load file URLs.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
    }
    //webview File协议 允许webview访问文件
    settings.allowFileAccess = true
    settings.allowContentAccess = true
    //布局算法
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    } else {
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
    }
    settings.loadWithOverviewMode = false
    settings.useWideViewPort = false
    //设置是否开启DOM storage API 功能
    settings.domStorageEnabled = true
    //获取 焦点
    settings.setNeedInitialFocus(true)
    //设置编码格式
    settings.defaultTextEncodingName = "utf-8"
    //设置默认字号和最小字号
    settings.defaultFontSize = 16
    // Text is not drawn below 12 even when a page asks for smaller, and 16 applies where a page
    // sets no size.
    settings.minimumFontSize = 12
    //启用定位
    settings.setGeolocationEnabled(true)
    val cacheDir = context.cacheDir
    //定位数据库、database 和应用缓存共用的目录
    val dir = cacheDir.absolutePath + File.separator + "yhbcache"
    settings.setGeolocationDatabasePath(dir)
    settings.databasePath = dir
    settings.setAppCachePath(dir)
    // Long.MAX_VALUE leaves the AppCache with no practical size cap.
    settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)

    // Android 9.0 起多进程使用WebView需区分数据目录
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        var processName: String
        try {
            // cmdline holds the process arguments separated and padded with NUL characters, which
            // the trim below removes because NUL sorts below space.
            val cmdlinePath = "/proc/${Process.myPid()}/cmdline"
            val reader = BufferedReader(FileReader(File(cmdlinePath)))
            // An empty file returns null, which fails the non-null String declaration and lands in
            // the catch with an empty name.
            val line: String = reader.readLine()

            // 去掉首尾空白字符
            var startIndex = 0
            var endIndex = line.length - 1
            var atStart = false
            var i = startIndex
            var j = endIndex
            // The loop first moves i past leading characters up to space, then flips atStart and
            // moves j back past trailing ones. For two spaces, com.x:push and two NULs, i stops at
            // 2 and j at the h. An all-blank or empty line leaves i past j and so gives an empty
            // name.
            while (i <= j) {
                val isWhitespace = line[if (atStart) j else i] <= ' '
                if (atStart) {
                    if (isWhitespace) {
                        j--
                    } else {
                        break
                    }
                } else {
                    if (isWhitespace) {
                        i++
                    } else {
                        atStart = true
                    }
                }
            }
            processName = line.subSequence(i, j + 1).toString()

            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
            processName = ""
        }

        if (processName.isEmpty()) {
            val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null or empty list leaves the name empty and falls through to reflection.
            val processInfoList = mActivityManager.runningAppProcesses
            if (null == processInfoList || processInfoList.isEmpty()) processName = ""
            else {
                val mPid = Process.myPid()
                for (appProcess in processInfoList) {
                    // Only the entry whose pid matches this process counts, and one with a null
                    // name is skipped.
                    if (appProcess.pid == mPid && null != appProcess.processName) {
                        processName = appProcess.processName
                        break
                    }
                }
            }

            // Last resort reads the name by reflection from the application's
            // loadedApk.activityThread; any failure leaves the name empty.
            if (processName.isEmpty()) {
                try {
                    val application = context.applicationContext as Application
                    val loadedApkField = application.javaClass.getField("mLoadedApk")
                    loadedApkField.setAccessible(true)
                    val loadedApk = loadedApkField.get(application)
                    val activityThreadField = loadedApk.javaClass.getDeclaredField("mActivityThread")
                    activityThreadField.setAccessible(true)
                    val activityThread = activityThreadField.get(loadedApk)
                    val getProcessNameMethod = activityThread.javaClass.getDeclaredMethod("getProcessName")
                    processName = getProcessNameMethod.invoke(activityThread) as String
                } catch (e: Exception) {
                    e.printStackTrace()
                    processName = ""
                }
            }
        }

        // The main process keeps the default directory. Any other process, including an empty
        // name, asks for a suffix; setDataDirectorySuffix takes effect only before the first
        // WebView in the process is created, and throws after it.
        if (context.applicationContext.packageName != processName) {
            try {
                WebView.setDataDirectorySuffix(processName)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }
    // 允许无需用户手势自动播放媒体
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        settings.mediaPlaybackRequiresUserGesture = false
    }
}
