/*
 * Collects device, app and launch facts as JSONObjects for the bridge. The first three getters
 * each wrap one value: Wi-Fi state, MAC address and stored device id. getSystemInfo reads locale,
 * launching intent, screen metrics and package data from the top recorded activity, while
 * getSystemAppInfo builds a shorter set from the application base context. Every method returns
 * its object directly and lets exceptions reach the caller instead of reporting through a
 * callback.
 */
package fox.core.proxy.system.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.proxy.utils.SafeAreaInsetsUtil;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.NetworkUtil;
import fox.core.util.StatusBarUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {
    /**
     * 获取wifi开启状态
     *
     * @return wifi开启状态
     * @throws JSONException JSON异常
     */
    public static JSONObject getWifiOpenStatus() throws JSONException {
        boolean wifiEnabled = NetworkUtil.checkWifi();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wifiEnabled", wifiEnabled);
        return jsonObject;
    }

    /**
     * 获取MAC地址
     *
     * @return mac地址
     * @throws JSONException JSON异常
     */
    public static JSONObject getMacAddress() throws JSONException {
        String macAddress = NetworkUtil.getMacAddress();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("macAddress", macAddress);
        return jsonObject;
    }


    /**
     * 获取设备UUID
     *
     * @return uuid
     * @throws JSONException JSON异常
     */
    public static JSONObject getUUID() throws JSONException {
        // Reads the id through the application context; getSystemAppInfo reads the same id through
        // the base context.
        String uuid = DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", uuid);
        return jsonObject;
    }

    /**
     * 获取系统信息
     *
     * @return 系统信息
     */
    public static JSONObject getSystemInfo() throws Exception {
        // A recorded top activity is required here; the later intent reads fetch it again from
        // Platform.
        Activity activity = Platform.getInstance().getTopRecordActivity();
        Locale locale;
        // Android N (API 24) and later expose a locale list, whose first entry is the primary
        // locale; older releases only have the single configuration locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }
        // Language and country are joined with "_", e.g. zh_CN; a locale without a country gives
        // "zh_".
        String language = locale.getLanguage() + "_" + locale.getCountry();
        String launcherType = LauncherUtil.getLaunchType(Platform.getInstance().getTopRecordActivity().getIntent());
        // Arguments come from the launching intent's data Uri. URLs that LauncherUtil.isNetworkUrl
        // accepts are not parsed; otherwise the query string becomes JSON through
        // AppUtils.paramRequest. With no Uri, "arguments" stays an empty object.
        Uri uri = Platform.getInstance().getTopRecordActivity().getIntent().getData();
        JSONObject argumentsJson = new JSONObject();
        if (null != uri) {
            String arguments = uri.toString();
            if (!LauncherUtil.isNetworkUrl(arguments)) {
                String argumentString = uri.getQuery();
                argumentsJson = AppUtils.paramRequest(argumentString);
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("language", language);
        jsonObject.put("name", "Android");
        jsonObject.put("osVendor", "Google");
        jsonObject.put("version", Build.VERSION.RELEASE);
        jsonObject.put("height", DisplayUtil.getScreenHeight());
        jsonObject.put("width", DisplayUtil.getScreenWidth());
        jsonObject.put("resolutionHeight", DisplayUtil.getScreenlogicHeight());
        jsonObject.put("resolutionWidth", DisplayUtil.getScreenlogicWidth());
        jsonObject.put("scale", DisplayUtil.getDensityDpi());
        jsonObject.put("vendor", StatusBarUtil.getManufacturer());
        jsonObject.put("model", StatusBarUtil.getModel());
        // The status bar height in pixels is divided by the same DisplayUtil.getDensityDpi value
        // that is reported as "scale".
        jsonObject.put("statusbarHeight", StatusBarUtil.getStatusBarHeight(activity) / DisplayUtil.getDensityDpi());
        jsonObject.put("safeAreaInsets", SafeAreaInsetsUtil.getSafeAreaInsets());
        jsonObject.put("orientation", StatusBarUtil.getOrientation(activity));
        // innerVersion, like name, osVendor and client "6", is a constant and is not read from the
        // device.
        jsonObject.put("innerVersion", "fox v1.0.0");
        // appid is read from preferences under "appId_ebank" and is empty when nothing is stored.
        jsonObject.put("appid", ConfigPreference.getInstance().getString("appId_ebank",""));
        jsonObject.put("packageId", AppUtils.getPackageName(activity));
        try {
            // The app name comes from the manifest meta-data key "app_name"; a
            // NameNotFoundException is only logged and leaves "appName" unset.
            ApplicationInfo mApplicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            jsonObject.put("appName", mApplicationInfo.metaData.getString("app_name"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        jsonObject.put("versionCode", AppUtils.getVersionCode(activity));
        jsonObject.put("launcher", launcherType);
        jsonObject.put("arguments", argumentsJson);
        jsonObject.put("client", "6");
        return jsonObject;

    }


    /**
     * 获取系统应用信息
     *
     * @return 应用信息
     */
    public static JSONObject getSystemAppInfo() throws Exception {
        Context context = Platform.getInstance().getApplicationBaseContext();
        String deviceId = DeviceIdGenerator.readDeviceId(context);
        // Brand and model are joined with ":".
        String phoneModel = Build.BRAND + ":" + Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
        String appVersion = AppUtils.getVersionName(context);
        String webVersion = AppUtils.readLocalVersion(context);
        // The numeric network type from NetworkUtil is mapped to a name by Constants.NetType.
        String netType = Constants.NetType.getNetTypeName(NetworkUtil.getNetType(context));
        String ip = NetworkUtil.getLocalIP();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("phoneModel", phoneModel);
        jsonObject.put("systemVersion", systemVersion);
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("webVersion", webVersion);
        jsonObject.put("netType", netType);
        jsonObject.put("ip", ip);
        return jsonObject;
    }
}
