/*
 * Holds one lazily created BuglyHelper and starts Bugly crash reporting with the application
 * context from Platform.
 */
package com.torlario.bugly;

import com.tencent.bugly.crashreport.CrashReport;

import fox.core.Platform;

/**
 * Bugly工具类
 */

public class BuglyHelper {
    public static BuglyHelper INSTANCE;

    public static BuglyHelper getInstance() {
        synchronized (BuglyHelper.class) {
            if (INSTANCE == null) {
                INSTANCE = new BuglyHelper();
            }
            return INSTANCE;
        }
    }

    public BuglyHelper initBugly() {
        //初始化bugly基础信息
        CrashReport.initCrashReport(Platform.getInstance().getApplicationContext(), "",false);
        // Returns the static INSTANCE, which is not necessarily this object.
        return INSTANCE;
    }
}
