/*
 * Starts the push SDK with the application context and logs the registration id as it stands right
 * after init.
 */
package com.obnozo.jpush

import android.content.Context
import cn.jpush.android.api.JPushInterface
import fox.core.util.LogHelper

/**
 * 极光推送初始化，在应用主进程进行
 */
object JpushApplication {

    fun onCreate(context: Context) {
        JPushInterface.init(context.applicationContext)
        LogHelper.info("JpushApplication", "registrationId=" + JPushInterface.getRegistrationID(context))
    }
}
