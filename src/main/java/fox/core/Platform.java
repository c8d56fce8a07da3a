/*
 * Process-wide hub, held as one eagerly created instance. It keeps the Application, the web view
 * manager and bridge, a lazily built ExtensionRegistry, a UI-thread Handler and a weakly held list
 * of activities that mimics an activity stack. setApplication must run before any context,
 * resource or registry lookup, and initUIEventExecutor must run on the main thread before any UI
 * dispatch. Activities are appended by registerActivity, removed by unRegisterActivity, and read
 * newest-first by the context getters.
 */
package fox.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import fox.core.base.BaseActivity;
import fox.core.plugin.ExtensionRegistry;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Platform {
    public static Platform instance = new Platform();

    public static List<String> voiceList;

    private IWebViewManager webViewManager;

    private IWebViewBridge webViewBridge;

    private Application application;

    /**
     * 取栈顶元素-需要模拟activity栈
     */
    private List<WeakReference<Activity>> recordActivityList = new LinkedList<WeakReference<Activity>>();

    private BaseActivity baseActivity;

    private volatile ExtensionRegistry extensionRegistry;

    private UIEventExecutor uiEventExecutor;

    private Handler uiHandler;

    private Thread uiThread;

    private Lock lock = new ReentrantLock();

    private Platform() {

    }

    public static Platform getInstance() {
        return instance;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * registry, and the second check under the lock stops two threads from both constructing one.
     */
    public ExtensionRegistry getExtensionRegistry() {
        if (extensionRegistry == null) {
            lock.lock();
            try {
                if (extensionRegistry == null) {
                    extensionRegistry = new ExtensionRegistry(getApplicationContext());
                }
            } finally {
                lock.unlock();
            }
        }

        return extensionRegistry;
    }

    /**
     * Only drops the reference; the next getExtensionRegistry call builds a fresh registry.
     */
    public void cleanExtensionRegistry() {
        extensionRegistry = null;
    }

    public void setWebViewManager(IWebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    public IWebViewManager getWebViewManager() {
        return this.webViewManager;
    }

    public void setWebViewBridge(IWebViewBridge webViewBridge) {
        this.webViewBridge = webViewBridge;
    }

    public IWebViewBridge getWebViewBridge() {
        return this.webViewBridge;
    }

    /**
     * new Handler() binds to the calling thread's Looper, and that thread is recorded as the UI
     * thread, so call this on the main thread; repeated calls keep the first Handler and thread
     * and only replace the executor.
     */
    public void initUIEventExecutor() {
        if (uiHandler == null) {
            uiHandler = new Handler();
        }

        if (uiThread == null) {
            uiThread = Thread.currentThread();
        }

        uiEventExecutor = new UIEventExecutor() {
            @Override
            public boolean isUIThread() {
                Thread current = Thread.currentThread();
                return Platform.this.uiThread == current;
            }

            @Override
            public void run(Runnable process) {
                Platform.this.uiHandler.post(process);
            }
        };
    }

    /**
     * Runs the task inline when already on the recorded UI thread and posts it otherwise; requires
     * initUIEventExecutor to have run first.
     */
    public void runOnUiThread(Runnable run) {
        if (Thread.currentThread() != uiThread) {
            uiHandler.post(run);
        } else {
            run.run();
        }
    }

    /**
     * Always posts, even from the UI thread, so the task never runs synchronously.
     */
    public void runOnUiThreadDelay(Runnable r, long delayMillis) {
        uiHandler.postDelayed(r, delayMillis);
    }

    public UIEventExecutor getUIEventExecutor() {
        return this.uiEventExecutor;
    }

    public Context getContext() {
        return getTopRecordActivity();
    }

    /**
     * Falls back to the stored base activity only when no recorded activity qualifies and the base
     * activity is not finishing; otherwise the result may be null.
     */
    public Context getBaseContext() {
        Activity activity = getTopRecordActivity();
        if (activity == null && baseActivity != null && !baseActivity.isFinishing()) {
            return baseActivity;
        }

        return activity;
    }

    public Resources getResources() {
        return getApplicationBaseContext().getResources();
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setBaseActivity(BaseActivity activity) {
        baseActivity = activity;
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void cleanBaseActivity() {
        baseActivity = null;
    }

    public Context getApplicationBaseContext() {
        return this.application.getBaseContext();
    }

    public Context getApplicationContext() {
        return this.application.getApplicationContext();
    }

    /**
     * Appends without checking for duplicates, so registering the same activity twice leaves two
     * entries.
     */
    public void registerActivity(Activity activity) {
        if (activity != null) {
            recordActivityList.add(new WeakReference<Activity>(activity));
        }
    }

    /**
     * Removes only the oldest matching entry; entries whose activity was collected are skipped,
     * not purged, and stay in the list.
     */
    public void unRegisterActivity(Activity activity) {
        if (recordActivityList == null) {
            return;
        }

        for (int i = 0; i < recordActivityList.size(); ++i) {
            Activity a = recordActivityList.get(i).get();
            if (a != null && a == activity) {
                recordActivityList.remove(i);
                break;
            }
        }
    }

    /**
     * Scans from newest to oldest; for example, with entries [A, B finishing, collected] it skips
     * the last two and returns A.
     */
    public Activity getTopRecordActivity() {
        if (!recordActivityList.isEmpty()) {
            for (int i = recordActivityList.size() - 1; i >= 0; --i) {
                WeakReference<Activity> weakActivity = recordActivityList.get(i);
                if (weakActivity != null) {
                    Activity activity = weakActivity.get();
                    if (activity != null && !activity.isFinishing()) {
                        return activity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finishes every live, unfinished recorded activity from oldest to newest, but leaves the list
     * itself and an unregistered base activity untouched.
     */
    public void exitApp() {
        if (recordActivityList != null) {
            for (int i = 0; i < recordActivityList.size(); i++) {
                WeakReference<Activity> weakActivity = recordActivityList.get(i);
                if (weakActivity != null) {
                    Activity activity = weakActivity.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Instance setter that writes the static voiceList, so the value is shared across the process.
     */
    public void setVoiceParams(List<String> params) {
        voiceList = params;
    }
}
