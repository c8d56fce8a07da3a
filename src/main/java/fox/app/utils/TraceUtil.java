/*
 * Builds analytics events for privacy-agreement consent, app start-up, exit and
 * foreground/background switches, and hands each one to EventTrack as a JSON string. Each method
 * collects device, version and time fields into a properties object on the calling thread, then
 * submits a named task to YuExecutors. That task polls once a second until ConfigPreference holds
 * a non-empty appId_ebank value. It then adds that value and any send-time fields, and only after
 * that calls EventTrack.track. The properties object is filled on two threads in turn, so the
 * calling thread must not touch it after submission.
 */
package fox.app.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obnozo.trace.EventTrack;

import fox.app.checkroot.PrisonBreakChecker;
import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.system.jsapi.DeviceInfo;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.TelephonyUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * 追踪统计工具
 */
public class TraceUtil {

    /**
     * Sends the Agreeprivate event with the fullest device profile, including SIM and telephony
     * identifiers; appId and network type are added later in the background task.
     */
    public static void eventTraceAgreePrivate() {
        Context context = Platform.getInstance().getApplicationContext();

        JsonObject event = new JsonObject();
        event.addProperty("eventId", "Agreeprivate");
        JsonObject properties = new JsonObject();
        event.add("properties", properties);
        properties.addProperty("ostype", "Android");
        // deviceId and imei both come from readDeviceId, so the two fields always carry the same
        // value.
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        String versionName = AppUtils.getVersionName(context);
        // String.valueOf turns a null version name into the text "null" rather than leaving the
        // field out.
        properties.addProperty("version", String.valueOf(versionName));
        // The timestamp is taken at call time, so it can precede the actual send by however long
        // the appId wait lasts.
        properties.addProperty("time", System.currentTimeMillis());
        properties.addProperty("brand", Build.BRAND);
        properties.addProperty("imei", DeviceIdGenerator.readDeviceId(context));
        // Width and height are joined with a spaced asterisk, for example 1080 and 2340 give "1080
        // * 2340".
        String resolution = DisplayUtil.getScreenWidth() + " * " + DisplayUtil.getScreenHeight();
        properties.addProperty("resolution", resolution);
        properties.addProperty("osversion", Build.VERSION.RELEASE);
        properties.addProperty("iccId", TelephonyUtil.getIccId());
        properties.addProperty("country", context.getResources().getConfiguration().locale.getCountry());
        properties.addProperty("phoneNo", TelephonyUtil.getNumber());
        properties.addProperty("devicemodel", Build.MODEL);
        TimeZone tz = TimeZone.getDefault();
        // inDaylightTime picks the daylight-saving short name when the current date falls inside
        // daylight time for the default zone, otherwise the standard short name.
        String timezone = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        properties.addProperty("timezone", timezone);
        properties.addProperty("carrier", TelephonyUtil.getOperator(context));
        // Location is sent as empty strings; no coordinates are read.
        properties.addProperty("longitude", "");
        properties.addProperty("latitude", "");
        properties.addProperty("imsi", TelephonyUtil.getIMSI());
        // Everything inside this lambda runs on the executor thread after the caller has already
        // returned.
        YuExecutors.getInstance().execute(() -> {
            // 等待 appId 写入配置后再上报
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            // If appId_ebank is never written, this loop keeps sleeping and the event is never
            // tracked; an interrupt only cuts one sleep short and the polling continues.
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);
            // Network type is read after the wait, so it reflects the connection at send time, not
            // at call time.
            int type = DeviceInfo.getCurrentType(context);
            String accesstype = Constants.NetType.getNetTypeName(type);
            properties.addProperty("accesstype", accesstype);
            // The event is serialized only after appId and accesstype are in place, so the JSON
            // sent contains every field.
            EventTrack.track(event.toString(), true);
        }, "eventTraceAgreeprivate");
    }

    /**
     * App启动，日志打点
     */
    public static void eventTraceAppStartUp() {
        // Start-up event: the same device profile as Agreeprivate plus a root check, with isRoot
        // and accesstype filled in after the appId wait.
        Context context = Platform.getInstance().getApplicationContext();


        JsonObject event = new JsonObject();
        event.addProperty("eventId", "app-startup");
        JsonObject properties = new JsonObject();
        event.add("properties", properties);
        properties.addProperty("ostype", "Android");
        String versionName = AppUtils.getVersionName(context);
        properties.addProperty("version", String.valueOf(versionName));
        properties.addProperty("time", System.currentTimeMillis());

        String resolution = DisplayUtil.getScreenWidth() + " * " + DisplayUtil.getScreenHeight();

        properties.addProperty("resolution", resolution);
        properties.addProperty("country", context.getResources().getConfiguration().locale.getCountry());
        properties.addProperty("devicemodel", Build.MODEL);
        TimeZone tz = TimeZone.getDefault();
        String timezone = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        properties.addProperty("timezone", timezone);

        properties.addProperty("longitude", "");
        properties.addProperty("latitude", "");
        properties.addProperty("brand", Build.BRAND);
        properties.addProperty("osversion", Build.VERSION.RELEASE);
        properties.addProperty("iccId", TelephonyUtil.getIccId());
        properties.addProperty("phoneNo", TelephonyUtil.getNumber());
        // devicemodel was already set above; JsonObject.addProperty replaces an existing key, so
        // the second call leaves a single entry with the same value.
        properties.addProperty("devicemodel", Build.MODEL);
        properties.addProperty("carrier", TelephonyUtil.getOperator(context));
        properties.addProperty("imsi", TelephonyUtil.getIMSI());
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        properties.addProperty("imei", DeviceIdGenerator.readDeviceId(context));
        YuExecutors.getInstance().execute(() -> {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);
            // Encoded as the strings "1" or "0", not as a JSON boolean.
            properties.addProperty("isRoot", PrisonBreakChecker.isRoot() ? "1" : "0");

            int type = DeviceInfo.getCurrentType(context);
            String accesstype = Constants.NetType.getNetTypeName(type);
            properties.addProperty("accesstype", accesstype);
            EventTrack.track(event.toString(), true);
        }, "eventTraceAppStartUp");
    }

    /**
     * app退出，日志打点
     */
    public static void eventTraceAppExit() {
        // Exit event carries only identity, version and time fields; it is the only event here
        // that passes false to EventTrack.track.
        Context context = Platform.getInstance().getApplicationContext();

        JsonObject event = new JsonObject();
        event.addProperty("eventId", "app-exit");
        JsonObject properties = new JsonObject();
        event.add("properties", properties);
        properties.addProperty("ostype", "Android");
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        String versionName = AppUtils.getVersionName(context);
        properties.addProperty("version", String.valueOf(versionName));
        properties.addProperty("time", System.currentTimeMillis());
        YuExecutors.getInstance().execute(() -> {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);
            EventTrack.track(event.toString(), false);
        }, "eventTraceAppExit");

    }


    /**
     * app切回前台，日志打点
     */
    public static void eventTraceAppForeground() {
        // Foreground event, reported with eventId before-switch and only the identity, version and
        // time fields.
        Context context = Platform.getInstance().getApplicationContext();

        JsonObject event = new JsonObject();
        event.addProperty("eventId", "before-switch");
        JsonObject properties = new JsonObject();
        event.add("properties", properties);
        properties.addProperty("ostype", "Android");
        String versionName = AppUtils.getVersionName(context);
        properties.addProperty("version", String.valueOf(versionName));
        properties.addProperty("time", System.currentTimeMillis());
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        YuExecutors.getInstance().execute(() -> {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);

            EventTrack.track(event.toString(), true);
        }, "eventTraceAppForeground");
    }


    /**
     * app切到后台，日志打点
     *
     * @param startTime 开始时间
     * @param useTime   使用时长
     */
    public static void eventTraceAppBackground(long startTime, long useTime) {
        Context context = Platform.getInstance().getApplicationContext();

        JsonObject event = new JsonObject();
        event.addProperty("eventId", "after-switch");
        JsonObject properties = new JsonObject();
        event.add("properties", properties);
        properties.addProperty("ostype", "Android");
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        String versionName = AppUtils.getVersionName(context);
        properties.addProperty("version", String.valueOf(versionName));
        properties.addProperty("time", System.currentTimeMillis());
        properties.addProperty("useTime", String.valueOf(useTime));
        properties.addProperty("startTime", String.valueOf(startTime));

        YuExecutors.getInstance().execute(() -> {
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            while (TextUtils.isEmpty(appId)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                appId = ConfigPreference.getInstance().getString("appId_ebank", "");
            }
            properties.addProperty("appId", appId);

            EventTrack.track(event.toString(), true);
        }, "eventTraceAppBackground");
    }
}
