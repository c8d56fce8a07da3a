/*
 * Builds a request from JSON params and passes it to OPenBankManger.open. dataMap holds the caller
 * identifiers plus a nested publicData map of device and request details. Each field falls back to
 * a fixed default when absent, and the timestamp defaults to the current local time formatted as
 * yyyy-MM-dd HH:mm:ss. Scene code "FA2005" first asks for camera, audio, storage and phone-state
 * permissions and opens only if they are granted; other scenes open at once. Success is reported
 * with "0" right after open returns.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.os.Build;

import fox.core.ICallback;
import fox.core.R;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;
import fox.yubox.zxing.OPenBankManger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZXBalanceEnquiryNative implements INative {

    @Override
    public void call(String actionId, String params, final ICallback callback) throws YUParamsException {
        // The full params string is written to the log.
        LogHelper.info("publicData==", "publicData===" + params);
        try {
            JSONObject publicObj = JsonHelper.parser(params);
            // The raw Map holds mixed values: strings, plus the nested publicData map stored under
            // "publicData".
            final Map dataMap = new HashMap();
            dataMap.put("openId", JsonHelper.getValue(publicObj, "openId", "13900001111"));
            dataMap.put("resourceAppId", JsonHelper.getValue(publicObj, "resourceAppId", "YOUR_RESOURCE_APP_ID"));
            dataMap.put("requestAppId", JsonHelper.getValue(publicObj, "requestAppId", "YOUR_REQUEST_APP_ID"));
            dataMap.put("sceneCode", JsonHelper.getValue(publicObj, "sceneCode", "IQ3001"));
            dataMap.put("requestChannelNo", JsonHelper.getValue(publicObj, "requestChannelNo", "AQJ"));
            // dateStr is computed on every call but is used only when params has no timestamp.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            Map publicMapData = new HashMap();
            // Brand and release are joined with no separator, so brand "x" with release "12" gives
            // "x12".
            publicMapData.put("osType", Build.BRAND + Build.VERSION.RELEASE);
            publicMapData.put("mac", NetworkUtil.getMacAddress());
            publicMapData.put("ip", NetworkUtil.getLocalIP());
            publicMapData.put("channel", JsonHelper.getValue(publicObj, "channel", "AQJ"));
            publicMapData.put("timestamp", JsonHelper.getValue(publicObj, "timestamp", dateStr));
            publicMapData.put("requestId", JsonHelper.getValue(publicObj, "requestId", "13900001111"));
            dataMap.put("publicData", publicMapData);
            // sceneCode is read again with the same default, so a missing sceneCode counts as
            // "IQ3001" and never takes the permission path.
            if ("FA2005".equals(JsonHelper.getValue(publicObj, "sceneCode", "IQ3001"))) {
                String[] permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
                String[] permissionDesc = new String[]{ResourseUtil.getStringById(R.string.camera),
                        ResourseUtil.getStringById(R.string.record_audio),
                        ResourseUtil.getStringById(R.string.write_phone_storage),
                        ResourseUtil.getStringById(R.string.read_phone_state)};
                // dataMap is final so the anonymous callback can capture it, and open runs later,
                // only when permissions are granted.
                PermissionHelper.requestPermissions(permissionArray, permissionDesc, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        OPenBankManger.getmInstance().open(dataMap);
                        // Success is reported as soon as open returns.
                        callback.run("0", ResourseUtil.getStringById(com.mini.proxy.R.string.status_success), "");
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissions) {
                        // When permission is declined, open is never called.
                        callback.run("2", ResourseUtil.getStringById(com.mini.proxy.R.string.exception_permisson),
                                "");
                    }
                });

            } else {
                OPenBankManger.getmInstance().open(dataMap);
                callback.run("0", ResourseUtil.getStringById(com.mini.proxy.R.string.status_success), "");
            }
        } catch (JSONException | IOException e) {
            // Only JSONException and IOException are caught here, so any other exception goes up
            // to the caller of call.
            callback.run("2", ResourseUtil.getStringById(com.mini.proxy.R.string.err_params), "");
            e.printStackTrace();
        }
    }
}
