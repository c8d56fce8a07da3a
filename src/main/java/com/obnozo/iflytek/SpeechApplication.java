/*
 * Initializes the iFlytek speech SDK by calling SpeechUtility.createUtility with the application
 * context and an appid string, skipping when context or its resources are null.
 */
package com.obnozo.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

import fox.core.util.LogHelper;

/**
 * 讯飞语音
 * 在应用主程序进行初始化
 */

public class SpeechApplication {


    public void onCreate(Context context) {
        // 设置你申请的应用appid
        if (context != null && context.getResources() != null) {
            LogHelper.info("SpeechApplication", "讯飞语音初始化");
            SpeechUtility.createUtility(context.getApplicationContext(), "appid=YOUR_APP_ID");
        }
    }
}
