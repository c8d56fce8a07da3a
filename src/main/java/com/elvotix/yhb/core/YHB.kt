/*
 * Entry point that fills RequestSigner's static package name, app name and version once, then
 * returns a YhbReady builder. with calls init first, so these fields are set before any URL is
 * signed. init returns early when PACKAGE_NAME and APP_NAME are both non-null, so repeat calls do
 * nothing, including the one from YhbProvider.
 */
package com.elvotix.yhb.core

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import xw.fin.xw.signing.RequestSigner

class YHB {
    companion object {
        //启动
        @JvmStatic
        fun with(context: Context): YhbReady {
            init(context)
            return YhbReady(context)
        }

        //packageName,appName,versionCode
        fun init(context: Context) {
            if (RequestSigner.PACKAGE_NAME != null && RequestSigner.APP_NAME != null) {
                return
            }
            RequestSigner.apply {
                PACKAGE_NAME = context.packageName
                val applicationInfo = context.applicationInfo
                val stringId = applicationInfo.labelRes
                // A labelRes of 0 means the label is a plain string in nonLocalizedLabel rather
                // than a resource.
                APP_NAME = if (stringId == 0) {
                    applicationInfo.nonLocalizedLabel.toString()
                } else {
                    context.getString(stringId)
                }
                try {
                    val pi = context.packageManager.getPackageInfo(context.packageName, 0)
                    appVersion = pi.versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                }
            }
            Log.d("TAG_YHB", "YHB_SDK ready!")
        }


    }
}
