/*
 * Runs AMap location requests, both single fixes and named watches, and routes every result
 * through YUEventBus. startLocation asks for location permission, builds client options from the
 * JSON params, registers a LOCATION_CHANGE listener through EventListenerNative under the caller's
 * callbackId, then starts the client. Each fix reaches locationListener, which posts a
 * LOCATION_CHANGE event whose handler turns the fix into JSON and hands it to the event's
 * callback. Watches are kept in list as MyLocationManager entries, so stopLocation and
 * stopAllLocation can destroy their clients and remove their event listeners by callbackId, while
 * locationClient holds the most recently started client.
 */
package fox.core.proxy.utils;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gaode.plugin_location.MyLocationManager;
import com.mini.proxy.R;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.natives.EventListenerNative;
import fox.core.util.JsonHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.YuJsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds all watch state, so every caller sees the same list and the same
 * latest locationClient.
 */
public class GetLocation {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static GetLocation instance = new GetLocation();

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    /**
     * Holds watches only: single-shot requests are never added, so stopLocation and
     * stopAllLocation cannot reach them.
     */
    List<MyLocationManager> list = new ArrayList<>();

    private GetLocation() {
    }

    public static GetLocation getInstance() {
        return instance;
    }

    /**
     * Every client started here is given this same listener, so each fix from any client posts one
     * LOCATION_CHANGE event with the fix captured in the handler.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {

            YUEventBus.getInstance().postEvent(YUEventType.LOCATION_CHANGE, new IEventListener() {
                @Override
                public void onEventHandler(EventObject eventObject, ICallback callback) {
                    //定位成功回调信息，设置相关消息
                    if (location != null) {

                        // Error code 0 means a usable fix; any other code, like a null location,
                        // is answered with LOCATION_EXCEPTION_ERROR and an empty payload.
                        if (location.getErrorCode() == 0) {

                            JSONObject json = null;
                            try {
                                json = new JSONObject();
                                JSONObject address = new JSONObject();
                                JSONObject coords = new JSONObject();

                                // These keys are written by startLocation when it registers the
                                // listener, so the handler reads back the request's own settings.
                                JSONObject data = eventObject.getData();
                                String geocode = data.optString("geocode");
                                // getBoolean and getString throw when a key is missing; the catch
                                // below only prints, so that fix is not delivered.
                                boolean isOnceLocation = data.getBoolean("isOnceLocation");
                                String coordsType = data.getString("coordsType");

                                // Address fields are added only for geocode "1"; with the default
                                // "0" the JSON holds coordinates, type, flag and time.
                                if (geocode.equals("1")) {

                                    String provinceName = location.getProvince();
                                    String cityName = location.getCity();
                                    String citycode = location.getCityCode();
                                    String districtName = location.getDistrict();
                                    String adcode = location.getAdCode();
                                    String street = location.getAddress();

                                    address.put("provinceName", provinceName);
                                    address.put("cityName", cityName);
                                    address.put("cityCode", citycode);
                                    address.put("districtName", districtName);
                                    address.put("adcode", adcode);
                                    address.put("street", street);

                                    json.put("address", address);
                                }

                                // For example a fix yields
                                // {"coords":{"longitude":116.4,"latitude":39.9},"coordsType":"GCJ-02","isOnceLocation":true,"time":...}
                                // when geocode is "0".
                                coords.put("longitude", location.getLongitude());
                                coords.put("latitude", location.getLatitude());

                                json.put("coords", coords);
                                json.put("coordsType", coordsType);
                                json.put("isOnceLocation", isOnceLocation);
                                // The time is taken when this JSON is built, in epoch
                                // milliseconds, not read from the fix.
                                json.put("time", System.currentTimeMillis());

                                // The handler always reports code "1"; the isOnceLocation flag
                                // left in the JSON is what lets a receiver tell a single fix from
                                // a watch update.
                                callback.run("1", "progress", json.toString());
                                if (isOnceLocation) {
                                    // A single fix unregisters its listener after delivering, so
                                    // later fixes no longer reach this caller.
                                    YUEventBus.getInstance().removeEventListener(eventObject.getCallbackid());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //错误码
                            callback.run(GlobalCode.Location.LOCATION_EXCEPTION_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_EXCEPTION_ERROR), "");
                        }
                    } else {
                        //location == null
                        callback.run(GlobalCode.Location.LOCATION_EXCEPTION_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_EXCEPTION_ERROR), "");
                    }
                }
            });
        }
    };

    //获取AMapLocationClientOption对象，如果后期需要自行设置，请修改该对象
    public AMapLocationClientOption getDefaultOption(boolean isOnceLocation, String enableHighAccuracy, int timeout, int frequency) {
        // Each call builds a fresh option object; timeout and frequency are seconds, so timeout 30
        // becomes an HTTP timeout of 30000 ms and frequency 30 an interval of 30000 ms.
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        // Any value other than "1", including "0", selects battery-saving mode.
        if (enableHighAccuracy.equals("1")) {
            //高精度定位模式
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // High accuracy is kept without GPS priority, so network-based fixes are not held back
            // waiting for GPS.
            mOption.setGpsFirst(false);// 设置是否gps优先
        } else {
            //低功耗定位模式
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        }

        //定位超时时间
        mOption.setHttpTimeOut(timeout * 1000);
        //定位间隔
        mOption.setInterval(frequency * 1000);
        //是否单次定位,true表示执行一次定位，false监听定位
        mOption.setOnceLocation(isOnceLocation);
        mOption.setOnceLocationLatest(false);
        //设置是否使用缓存
        mOption.setLocationCacheEnable(true);
        // setLocationProtocol is static, so this choice applies to every client in the process,
        // not only to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用设备传感器
        mOption.setSensorEnable(false);

        //设置是否开启WiFi扫描
        mOption.setWifiScan(true);
        //设置是否需要返回地址信息
        mOption.setNeedAddress(true);
        //设置定位语言类型
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        // Address return is always on here, while the location listener includes the address only
        // when geocode is "1".
        return mOption;
    }

    /**
     * Removes only the first watch whose stored listener equals the argument and leaves its client
     * running; returning right after the removal keeps the loop from reading shifted indices.
     */
    public void remove(AMapLocationListener listener) {

        for (int i = 0; i < list.size(); i++) {
            MyLocationManager manager = list.get(i);
            if (manager.getLocationListener().equals(listener)) {
                list.remove(manager);
                return;
            }
        }
    }

    /**
     * Nothing starts until permission is granted: all parsing and setup run inside the permission
     * callback, and a decline is answered with LOCATION_PERMISSION_IS_NOT_ENABLED.
     */
    public void startLocation(final Context context, final String param, final boolean isOnceLocation, final String callbackId, final ICallback callback) {


        //申请定位权限
        final PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {

                try {
                    JSONObject json = JsonHelper.parser(param);
                    // Missing keys fall back to high accuracy "1", a 30 second timeout and
                    // interval, geocode "0", and empty watchId and eventName.
                    String enableHighAccuracy = YuJsonHelper.getString(json, "enableHighAccuracy", "1");
                    // timeout and maximumAge are in seconds; they are multiplied by 1000 later.
                    int timeout = YuJsonHelper.getInt(json, "timeout", 30);
                    // maximumAge becomes the update interval of the client, not a limit on cached
                    // fix age.
                    int frequency = YuJsonHelper.getInt(json, "maximumAge", 30);
                    String geocode = YuJsonHelper.getString(json, "geocode", "0");
                    String watchId = YuJsonHelper.getString(json, "watchId", "");

                    String eventName = YuJsonHelper.getString(json, "eventName", "");
                    // A watch needs both watchId and eventName, and eventName must be exactly
                    // "locationDidChanged"; single-shot calls skip all three checks.
                    if (!isOnceLocation) {
                        if (TextUtils.isEmpty(watchId)) {
                            //提示参数不能为空
                            callback.run(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY), "");
                            return;
                        }
                        if (TextUtils.isEmpty(eventName)) {
                            //提示参数不能为空
                            callback.run(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY), "");
                            return;
                        }
                        if (!eventName.equals("locationDidChanged")) {
                            //eventName不可用
                            callback.run(GlobalCode.Location.LOCATION_PARAMS_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PARAMS_ERROR), "");
                            return;
                        }
                    }
                    //初始化定位options
                    locationOption = getDefaultOption(isOnceLocation, enableHighAccuracy, timeout, frequency);
                    //初始化定位，默认使用高德定位客户端
                    locationClient = new AMapLocationClient(context);
                    //将定位参数设置到定位客户端中
                    locationClient.setLocationOption(locationOption);
                    // The final copy lets the callback below destroy this exact client even after
                    // locationClient is replaced by a later request.
                    final AMapLocationClient client = locationClient;

                    if (!isOnceLocation) {
                        // The watch entry is keyed by callbackId for stopLocation; watchId is
                        // stored with it but is not used for lookup here.
                        MyLocationManager myLocationManager = new MyLocationManager();
                        myLocationManager.setWatchId(watchId);
                        myLocationManager.setLocationClient(locationClient);
                        myLocationManager.setCallback(callback);
                        myLocationManager.setCallbackId(callbackId);
                        myLocationManager.setaMapLocationClientOption(locationOption);
                        list.add(myLocationManager);
                    }

                    // The event data carries the request's flag, its geocode choice and the fixed
                    // coordinate type "GCJ-02", the same keys the handler in locationListener
                    // reads back.
                    EventObject eventObject = new EventObject();
                    eventObject.setIsGlobel("0");
                    eventObject.setCallback(callback);
                    JSONObject data = new JSONObject();
                    data.put("isOnceLocation", isOnceLocation);
                    data.put("geocode", geocode);
                    data.put("coordsType", "GCJ-02");

                    eventObject.setData(data);
                    eventObject.setEventName(YUEventType.LOCATION_CHANGE.getEventName());

                    // The whole event object is serialised into the addEventListener message and
                    // registered under callbackId, the id stopLocation later passes to
                    // removeEventListener.
                    String message = ParseUtil.getParserFactory().getString(eventObject);
                    EventListenerNative eventListenerNative = new EventListenerNative();
                    try {
                        eventListenerNative.call("addEventListener", message, callbackId, new ICallback() {
                            @Override
                            public void run(String code, String msg, Object payload) {

                                try {
                                    // Results marked isOnceLocation are returned with code "0" and
                                    // watch updates with "1"; the flag is removed before delivery.
                                    // A single-shot client is destroyed once it has answered. An
                                    // empty object is ignored.
                                    JSONObject position = new JSONObject(payload.toString());
                                    if (position.length() != 0) {
                                        boolean isOnceLocation = position.getBoolean("isOnceLocation");
                                        position.remove("isOnceLocation");
                                        if (isOnceLocation) {
                                            client.onDestroy();
                                            callback.run("0", "", position);
                                        } else {
                                            callback.run("1", "", position);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A payload that is not parsable JSON or lacks isOnceLocation
                                    // is answered with code "2" and an error text.
                                    callback.run("2", "", "定位数据错误");
                                }
                            }
                        });
                    } catch (YUParamsException e) {
                        // A rejected registration is only printed and setup continues, so the
                        // client below is still started.
                        e.printStackTrace();
                    }
                    //设置定位回调监听
                    locationClient.setLocationListener(locationListener);
                    //启动定位
                    locationClient.startLocation();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable params are answered with LOCATION_PARAMS_ERROR before any client
                    // is created.
                    callback.run(GlobalCode.Location.LOCATION_PARAMS_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PARAMS_ERROR), "");
                }
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run(GlobalCode.Location.LOCATION_PERMISSION_IS_NOT_ENABLED, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PERMISSION_IS_NOT_ENABLED), "");
            }
        };

        // Coarse and fine location are requested together, each paired with the same explanatory
        // string resource.
        PermissionHelper.requestPermissions(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        },
                new String[]{
                        ResourseUtil.getStringById(R.string.location),
                        ResourseUtil.getStringById(R.string.location)
                }, permissionCallback);

    }


    /**
     * Stops one watch chosen by the "callbackid" key of the params: destroys its client, removes
     * its entry, unregisters its event listener and answers "0". An empty list is answered with
     * LOCATION_LISTENING_IS_NOT_SET before the params are parsed.
     */
    public void stopLocation(String param, ICallback callback) {
        try {
            int size = list.size();
            if (size == 0) {
                callback.run(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET), "");
                return;
            }
            JSONObject jsonObject = JsonHelper.parser(param);
            String callbackid = JsonHelper.getValue(jsonObject, "callbackid", "");
            for (int i = 0; i < size; i++) {
                MyLocationManager manager = list.get(i);
                String callId = manager.getCallbackId();
                // Matches on the callbackid given when the watch started; when nothing matches,
                // the watch is reported as not set.
                if (callId.equals(callbackid)) {
                    manager.getLocationClient().onDestroy();

                    // Removing by index is followed at once by a return, so the loop never reads
                    // the shifted entries.
                    list.remove(i);

                    YUEventBus.getInstance().removeEventListener(callbackid);
                    callback.run("0", "", "");
                    return;
                }
            }
            callback.run(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET), "");
        } catch (JSONException e) {
            // Unparsable params are answered with LOCATION_PARAMS_ERROR and every watch keeps
            // running.
            callback.run(GlobalCode.Location.LOCATION_PARAMS_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PARAMS_ERROR), "");
            e.printStackTrace();
        }


    }

    /**
     * Destroys the client of each tracked watch and unregisters its callbackId, then swaps in an
     * empty list; an empty list is answered with LOCATION_LISTENING_IS_NOT_SET and nothing is
     * touched.
     */
    public void stopAllLocation(ICallback callback) {
        int size = list.size();
        if (size == 0) {
            callback.run(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET), "");
            return;
        }
        for (int i = 0; i < size; i++) {
            MyLocationManager manager = list.get(i);
            AMapLocationClient aMapLocationClient = manager.getLocationClient();
            String callbackid = manager.getCallbackId();
            aMapLocationClient.onDestroy();
            YUEventBus.getInstance().removeEventListener(callbackid);
        }
        // A new list rather than clearing inside the loop, so the indices used above stay valid
        // until every entry is handled.
        list = new ArrayList<>();
        callback.run("0", "", "");

    }

    /**
     * Destroys every watch client and then the latest client, but neither empties list nor
     * unregisters event listeners, so entries stay in list after their clients are destroyed.
     */
    public void destroyLocation() {
        for (MyLocationManager manager : list) {
            manager.getLocationClient().onDestroy();
        }
        if (null != locationClient) {
            locationClient.onDestroy();
            // Clearing both fields means a later call here skips the latest client until
            // startLocation creates another.
            locationClient = null;
            locationOption = null;
        }
    }
}
