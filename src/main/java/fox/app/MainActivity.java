/*
 * Hosts the app's one screen, a splash fragment layered over a web view fragment, and starts them
 * only after the privacy dialog finishes. Two LiveData flags, splash boot finished and page load
 * complete, act as a join: whichever turns true second removes the splash and starts the upgrade
 * check. A 4-second timer removes the splash anyway if that join has not happened. The activity
 * also sends key presses to the web fragment first, restarts itself on a "click" EventBus string,
 * resumes stopped push on resume and forwards activity results to the face-verify SDK.
 */
package fox.app;

import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.torlario.upgrade.apk.AllPackageUpgrade;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import de.mindpipe.android.logging.log4j.LogConfigurator;

import fox.app.application.MainApplication;
import fox.app.checkroot.CheckRootManager;
import fox.app.startup.splash.SplashFragment;
import fox.app.test.ShakeUtils;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.util.LogHelper;
import fox.core.view.WebViewFragment;
import fox.core.view.tencentweb.WBH5FaceVerifySDK;

import java.io.File;

public class MainActivity extends BaseActivity {
    /**
     * 4000 ms fallback. On this path only the splash is removed; the upgrade check in finishLoad
     * does not run.
     */
    private static final long MAX_SHOW_SPLASH_TIME = 4 * 1000;
    private WebViewFragment mWebViewFragment;
    /**
     * The splash timeout is the only task posted here, so removeCallbacksAndMessages(null)
     * elsewhere cancels exactly that timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Platform.getInstance().setBaseActivity(this);
        setContentView(R.layout.activity_main);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Setup waits for the privacy flow. If the user declines twice the app exits, these calls
        // never run and mWebViewFragment stays null, which onKeyDown checks for.
        PrivacyHelper.showDialog(this, () -> {
            beforeInitView();
            initView();
        });
    }

    /**
     * Given to ShakeUtils in debug builds so it can swap the fragment that onKeyDown delegates to.
     */
    private void setWebViewFragment(WebViewFragment webViewFragment) {
        this.mWebViewFragment = webViewFragment;
    }

    /**
     * Must run before initView: EventBus registration here is what lets helloEventBus receive
     * events, and prepare sets up the UI executor and file logging.
     */
    private void beforeInitView() {
        // 检查当前设备是否root
        CheckRootManager.checkDeviceRooted();
        // 1.初始化EvenBus
        EventBus.getDefault().register(this);
        // 2.准备环境
        prepare();
    }

    private void initView() {
        String startUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
        // If the start URL resolves to an existing file, the page is treated as local HTML.
        // Otherwise loading is held back until the splash reports boot finished.
        boolean isLocalHtmlFile = new File(FileOperate.convert2AbsFullPath(startUrl)).exists();

        mWebViewFragment = new WebViewFragment();
        SplashFragment splashFragment = new SplashFragment();
        mWebViewFragment.setStartUrl(startUrl, isLocalHtmlFile);


        MutableLiveData<Boolean> isFinishBootMutableLiveData = splashFragment.getFinishBootObservable();
        MutableLiveData<Boolean> loadCompleteMutableLiveData = mWebViewFragment.getLoadCompleteObservable();

        Runnable closeSplashRunnable = () -> {
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction().remove(splashFragment).commitAllowingStateLoss();
            }
        };

        // Each observer checks the other flag's current value. For example, if boot finishes
        // first, this observer sees load still false and does nothing, and the load observer later
        // sees boot true and calls finishLoad.
        isFinishBootMutableLiveData.observe(this, isFinishBoot -> {
            if (isFinishBoot != null && isFinishBoot) {
                // Detaching after the first true value stops startWeb from being called again if
                // the value is posted once more.
                isFinishBootMutableLiveData.removeObservers(this);

                // 不是本地文件时，这里手动调用startWeb
                if (!isLocalHtmlFile) {
                    this.mWebViewFragment.startWeb();
                }
                // 页面可能已先加载完成，这里再判断一次
                if (loadCompleteMutableLiveData.getValue() != null && loadCompleteMutableLiveData.getValue()) {
                    // Cancels the pending timeout so the splash is not removed a second time.
                    mHandler.removeCallbacksAndMessages(null);
                    finishLoad(splashFragment);
                }
            }
        });
        loadCompleteMutableLiveData.observe(this, isFinishLoad -> {
            if (isFinishLoad != null && isFinishLoad) {
                loadCompleteMutableLiveData.removeObservers(this);
                // 开屏页也已结束时才关闭开屏页
                if (isFinishBootMutableLiveData.getValue() != null && isFinishBootMutableLiveData.getValue()) {
                    mHandler.removeCallbacksAndMessages(null);
                    finishLoad(splashFragment);
                }
            }
        });
        // 超过四秒关闭开屏页
        mHandler.postDelayed(closeSplashRunnable, MAX_SHOW_SPLASH_TIME);
        // Both fragments are committed only after the observers and the timer are in place. They
        // go into separate containers, so the splash sits above the web view until it is removed.
        addSplashFragment(splashFragment);
        addWebViewFragment();
        // 调试包：摇一摇切换页面地址
        if (BuildConfig.DEBUG) {
            ShakeUtils.init(this, this::setWebViewFragment);
        }
    }

    /**
     * The timestamp is logged through the error-level helper under the MainApplication tag.
     * isFinishing guards against committing a removal on an activity that is closing.
     */
    private void finishLoad(SplashFragment splashFragment) {
        long activityStart = System.currentTimeMillis();
        LogHelper.err(MainApplication.class,"ActivityStart:" + activityStart);
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().remove(splashFragment).commitAllowingStateLoss();
        }

        // 开屏页移除后再进行升级检查
        AllPackageUpgrade.getInstance().startUpgradeCheck();
    }

    private void addSplashFragment(SplashFragment splashFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so a repeated call leaves a single fragment in the container.
        transaction.replace(R.id.splashContainer, splashFragment);
        transaction.commit();
    }

    private void addWebViewFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.webViewContainer, mWebViewFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The extension registry is cleared after the base teardown. The EventBus subscription is
        // dropped last.
        Platform.getInstance().cleanExtensionRegistry();
        // 1.最后解除EvenBus的注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web fragment gets the key first. If it consumes the key, postBackEvent runs and true
        // is returned, so default handling such as finishing on back is skipped.
        boolean consume = mWebViewFragment != null && mWebViewFragment.onKeyDownChild(keyCode, event);
        if (!consume) {
            return super.onKeyDown(keyCode, event);
        }
        postBackEvent(keyCode);
        return true;
    }

    /**
     * 准备环境
     */
    private void prepare() {
        Log.d("fox", "准备环境");

        // 初始化一些执行器等
        Platform.getInstance().initUIEventExecutor();

        // 配置日志
        configLog();
    }

    /**
     * Resolves the log file named in a string resource through FileAccessor and creates its parent
     * directories. If mkdirs fails it returns and log4j is left unconfigured. Rolling keeps 10
     * backups plus the active file, each up to 1024*1024*5 = 5,242,880 bytes, so about 55 MB at
     * most.
     */
    private void configLog() {
        try {
            // 日志文件
            String logFileName = getResources().getString(R.string.app_log_file);
            File logFile = FileAccessor.getInstance()
                    .getFile(logFileName);
            File logFilePath = logFile.getParentFile();
            if (!logFilePath.isDirectory()) {
                if (!logFilePath.mkdirs()) {
                    Log.d("fox", "logger无法初始化，文件系统访问失败！");
                    return;
                }
            }

            // 设置日志文件路径
            LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setFileName(logFile.getAbsolutePath());

            // 设置根Logger的Level
            logConfigurator.setRootLevel(org.apache.log4j.Level.DEBUG);
            // 设置各个logger的等级，如系统包
            {
                // Limits org.apache loggers to ERROR while the root stays at DEBUG.
                logConfigurator.setLevel("org.apache", org.apache.log4j.Level.ERROR);
            }
            // 最多保存10个文件
            logConfigurator.setMaxBackupSize(10);
            // 单个文件最大5M
            logConfigurator.setMaxFileSize(1024 * 1024 * 5);

            logConfigurator.configure();
        } catch (Exception ex) {
            // Any failure is only logged to logcat, and startup goes on without file logging.
            Log.d("fox", ex.getMessage(), ex);
        }
    }

    /**
     * Receives String events on the main thread. Only "click" acts, and it starts a new
     * MainActivity instance.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        if (message.equals("click")) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }


    @Override
    protected void onResume() {

        // Push is resumed only after privacy consent, and only if it is currently stopped. This
        // runs before super.onResume.
        if (MainApplication.hasAgreePrivacy() && JPushInterface.isPushStopped(Platform.getInstance().getApplicationContext())) {
            JPushInterface.resumePush(Platform.getInstance().getApplicationContext());
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also handed to the face-verify SDK after
        // base handling.
        WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
    }
}
