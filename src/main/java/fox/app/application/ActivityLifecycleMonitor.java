/*
 * Tracks the app's activities to tell when the whole app moves between foreground and background,
 * and reports those moves. It counts activities that have started but not yet stopped. The first
 * start marks the app as in front, traces it and posts FOREG_ROUND on YUEventBus. The drop back to
 * zero traces the background move with the time spent in front and posts BACK_GROUND. Created and
 * destroyed activities are also added to or removed from Platform, whose top record activity
 * drives the exit trace and the chat push-status switch. Every tracing call is gated on
 * MainApplication.hasAgreePrivacy().
 */
package fox.app.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskChatActivity;

import com.device.nativeui.util.DialogUtil;

import fox.app.utils.TraceUtil;
import fox.core.Platform;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Wall-clock time of the last move to foreground; onActivityStopped subtracts it from the
     * current time to report how long the app stayed in front.
     */
    private long startTime;
    private boolean isAppForeground = false;
    private boolean isAppStartUp = false;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means none is
     * visible.
     */
    private int activityReferences = 0;
    /**
     * Set from the stopping activity in onActivityStopped and only refreshed there, so it carries
     * over to the next start. When an activity is recreated for a configuration change, its stop
     * drops the count from 1 to 0 with the flag true, and the new instance's start raises it from
     * 0 to 1 with the flag still true, so neither the background nor the foreground path runs.
     */
    private boolean isActivityChangingConfigurations = false;
    private static String TAG = "devuser-ActivityLifecycleMonitor";

    public ActivityLifecycleMonitor(){

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Platform.getInstance().registerActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++activityReferences;
        if(activityReferences == 1 && !isActivityChangingConfigurations){
                isAppForeground = true;
                startTime = System.currentTimeMillis();

                if(MainApplication.hasAgreePrivacy()){
                    TraceUtil.eventTraceAppForeground();
                }

                // The lambda posted with the event answers the callback it is given with "0", "OK"
                // and an empty string.
                YUEventBus.getInstance().postEvent(YUEventType.FOREG_ROUND,(object,callback)->{
                    callback.run("0","OK","");
                });

                //回到前台时如果当前是在线客服界面 则设置push_status=off
                if (Platform.getInstance().getTopRecordActivity().getClass().getName().equals(UdeskChatActivity.class.getName())
                        && !TextUtils.isEmpty(UdeskSDKManager.getInstance().getRegisterId(Platform.getInstance().getTopRecordActivity().getApplicationContext()))) {
                    // Runs only when Platform's top record activity, registered in
                    // onActivityCreated, is the chat screen and a push registration ID is stored;
                    // every argument is read from UdeskSDKManager for that activity's application
                    // context.
                    UdeskSDKManager.getInstance().setSdkPushStatus(
                            UdeskSDKManager.getInstance().getDomain(Platform.getInstance().getTopRecordActivity().getApplicationContext()),
                            UdeskSDKManager.getInstance().getAppkey(Platform.getInstance().getTopRecordActivity().getApplicationContext()),
                            UdeskSDKManager.getInstance().getSdkToken(Platform.getInstance().getTopRecordActivity().getApplicationContext()),
                            "off",
                            UdeskSDKManager.getInstance().getRegisterId(Platform.getInstance().getTopRecordActivity().getApplicationContext()),
                            UdeskSDKManager.getInstance().getAppId(Platform.getInstance().getTopRecordActivity().getApplicationContext()));
                }
        }

        // Runs once per monitor instance, on the first start of any activity; the flag is set even
        // without consent, in which case startup is never traced for this instance.
        if(!isAppStartUp){
            isAppStartUp = true;
            if(MainApplication.hasAgreePrivacy()){
                TraceUtil.eventTraceAppStartUp();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        //在线客服界面退到后台前 如果设置过推送注册ID 则设置push_status=on
        if (activity.getClass().getName().equals(UdeskChatActivity.class.getName())
                && !TextUtils.isEmpty(UdeskSDKManager.getInstance().getRegisterId(Platform.getInstance().getApplicationContext()))) {
            // Runs on every stop of the chat screen, even while other activities stay visible, and
            // before the reference count changes.
            UdeskSDKManager.getInstance().setSdkPushStatus(
                    UdeskSDKManager.getInstance().getDomain(Platform.getInstance().getApplicationContext()),
                    UdeskSDKManager.getInstance().getAppkey(Platform.getInstance().getApplicationContext()),
                    UdeskSDKManager.getInstance().getSdkToken(Platform.getInstance().getApplicationContext()),
                    "on",
                    UdeskSDKManager.getInstance().getRegisterId(Platform.getInstance().getApplicationContext()),
                    UdeskSDKManager.getInstance().getAppId(Platform.getInstance().getApplicationContext()));
        }

        // Read before the decrement so that the zero check below can skip a stop that is only part
        // of a configuration change.
        this.isActivityChangingConfigurations = activity.isChangingConfigurations();
        --activityReferences;
        if(activityReferences == 0 && !isActivityChangingConfigurations){
                isAppForeground = false;

                if(MainApplication.hasAgreePrivacy()){
                    // Example: in front at 1,000 ms and stopped at 61,000 ms traces a startTime of
                    // 1,000 with 60,000 ms in front.
                    TraceUtil.eventTraceAppBackground(startTime, System.currentTimeMillis() - startTime);
                }

                YUEventBus.getInstance().postEvent(YUEventType.BACK_GROUND,(object,callback)->{
                    callback.run("0","OK","");
                });
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unregistering first lets the null check below see whether this was the last recorded
        // activity, which is then traced as an exit.
        Platform.getInstance().unRegisterActivity(activity);
        if(Platform.getInstance().getTopRecordActivity()==null&& MainApplication.hasAgreePrivacy()){
            TraceUtil.eventTraceAppExit();
        }
        // Clears DialogUtil's state on every activity destruction, not just the last one.
        DialogUtil.getInstance().clear();
    }


}
