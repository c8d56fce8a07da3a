/*
 * Sets up the process-wide application. attachBaseContext hands it to Platform, prepares paths,
 * installs MultiDex and loads config preferences. onCreate then initialises preferences, starts
 * the SDKs only after privacy consent and installs ActivityLifecycleMonitor.
 */
package fox.app.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import fox.app.SdkInitHelper;
import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.resource.utils.BaseInfo;
import fox.core.util.PreferencesUtil;

public class MainApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before hasAgreePrivacy(), which reads this preference store.
        PreferencesUtil.getInstance().init(this);
        if(hasAgreePrivacy()){
            SdkInitHelper.appSdkInit(this);
        }
        registerActivityLifecycle();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Platform.getInstance().setApplication(this);
        BaseInfo.initPath();
        MultiDex.install(this);
        ConfigPreference.getInstance().init();
    }

    /**
     * Consent means the "isfirst" preference is stored as false; with no stored value, the default
     * true makes this return false.
     */
    public static boolean hasAgreePrivacy(){
        return !(boolean)PreferencesUtil.getInstance().getParam("isfirst",true);
    }

    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor());
    }

}
