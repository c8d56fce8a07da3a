/*
 * Runs third-party SDK setup, but only when the current process name equals the application id,
 * that is, in the main process. On Android P and later, any other process instead gets its process
 * name as a WebView data directory suffix, because WebView data directories cannot be shared
 * between processes. If the process name cannot be found, nothing is done.
 */
package fox.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.iflytek.SpeechApplication;
import com.obnozo.jpush.JpushApplication;
import com.torlario.bugly.BuglyHelper;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import fox.core.Platform;
import fox.core.plugin_finger.PluginFingerManger;
import fox.core.proxy.system.tts.SystemTTS;
import fox.core.push.notification.LocalNotificationManager;
import fox.core.resource.utils.PdrUtil;
import fox.web.tbs.TBSAPPAplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkInitHelper {

    public static void appSdkInit(Application application) {
        // A null name skips everything, including the WebView suffix.
        String processName = getProcessName(application);
        if (null == processName) {
            return;
        }

        if (processName.equals(BuildConfig.APPLICATION_ID)) {

            // 指纹插件
            PluginFingerManger.init(application);
            // 阿里路由
            ARouter.init(application);
            // 创建本地通知
            LocalNotificationManager.getInstance().createNotificationChannel(application);

            /**
             * 语音助手
             */
            List<String> voiceParams = Collections.synchronizedList(new ArrayList<>());
            // Made synchronized because it is shared through Platform and may be touched from more
            // than one thread.
            Platform.getInstance().setVoiceParams(voiceParams);
            // 初始化系统语音对象
            SystemTTS.getInstance(application);

            // 资源兜底升级管理
            WebResourceUpgradeManager.useNewVersionIfNeed();

            // 关闭 h5+ 等待的弹框
            PdrUtil.closeAndroidPDialog();
            // 腾讯浏览器
            new TBSAPPAplication().onCreate(application);
            // 极光推送
            JpushApplication.INSTANCE.onCreate(application);
            // 讯飞
            new SpeechApplication().onCreate(application);
            // 腾讯bugly
            BuglyHelper.getInstance().initBugly();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 非主进程设置WebView数据目录后缀
            WebView.setDataDirectorySuffix(processName);
        }


    }

    /**
     * Scans the running processes for the entry whose pid matches this process and returns its
     * name. It returns null if the list is unavailable or no entry matches. A process named with a
     * suffix after the application id, such as ":remote", gets a name that differs from
     * APPLICATION_ID, so it takes the else branch.
     */
    private static String getProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if (runningAppProcess.pid == android.os.Process.myPid() && runningAppProcess.processName != null) {
                return runningAppProcess.processName;
            }
        }
        return null;
    }
}
