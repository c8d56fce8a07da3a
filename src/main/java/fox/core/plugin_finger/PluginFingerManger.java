/*
 * Wraps the DXRisk SDK: init sets it up with a context, and getDeviceInfo asks for location,
 * storage and phone-state permissions, then fetches a token on a worker thread and reports it
 * through an ICallback. On success the callback gets "0" with a {"token": ...} object. It gets "2"
 * with "getTokenFail" when the token is empty, and "2" with "permissions error" when the request
 * is declined. getDeviceInfo relies on DXRisk.getToken, so it goes through the same DXRisk class
 * that init configures.
 */
package fox.core.plugin_finger;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.dx.mobile.risk.DXRisk;
import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.threadpool.YuExecutors;
import fox.core.util.ResourseUtil;
import fox.core.util.StringResUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginFingerManger {
    public static void init(Context context) {
        DXRisk.setup(context);
    }

    /**
     * The second array has one label per permission, in the same order, so the location label
     * appears twice and the storage label twice to line up with the five permissions.
     */
    public static void getDeviceInfo(final String appId, final String riskManageUrl, final String userId, final ICallback callback) {
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new String[]{StringResUtil.getResString(R.string.location), StringResUtil.getResString(R.string.location), StringResUtil.getResString(R.string.storage), StringResUtil.getResString(R.string.storage), ResourseUtil.getStringById(R.string.phone)},
                new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        // The token call runs as a YuExecutors task named "DXRisk", so both
                        // success and failure callbacks are invoked from that pool task, not from
                        // the permission callback directly.
                        YuExecutors.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // User id and server URL are put as given; HashMap accepts null
                                // values, so null arguments reach DXRisk.getToken unchanged.
                                HashMap<String, String> paramMap = new HashMap<String, String>();
                                paramMap.put("U1", userId);
                                paramMap.put("KEY_URL", riskManageUrl);
                                String token = DXRisk.getToken(appId, paramMap);
                                // TextUtils.isEmpty treats null and "" alike, so either result
                                // from getToken is reported as failure code "2".
                                if (TextUtils.isEmpty(token)) {
                                    callback.run("2", "getTokenFail", null);
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("token", token);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.run("0", "success", jsonObject);
                                }

                            }
                        }, "DXRisk");
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissions) {
                        callback.run("2", "permissions error", null);
                    }
                });


    }

}
