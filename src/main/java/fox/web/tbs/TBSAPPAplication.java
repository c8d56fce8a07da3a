/*
 * Turns on two X5 core loading settings, then starts preparing the X5 environment. Both callbacks
 * only log, so nothing waits on the result.
 */
package fox.web.tbs;

import android.content.Context;

import com.tencent.smtt.export.external.TbsCoreSettings;
import com.tencent.smtt.sdk.QbSdk;

import fox.core.util.LogHelper;

import java.util.HashMap;

/**
 * 腾讯X5内核初始化，结果只记录日志；X5 未就绪时 WebView 使用系统内核
 */
public class TBSAPPAplication {

    public void onCreate(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER, true);
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE, true);
        QbSdk.initTbsSettings(map);
        // Passing the application context means the init does not hold on to the caller's
        // activity.
        QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogHelper.info("TBSAPPAplication", "x5 core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                LogHelper.info("TBSAPPAplication", "x5 view init finished, x5 core: " + isX5);
            }
        });
    }
}
