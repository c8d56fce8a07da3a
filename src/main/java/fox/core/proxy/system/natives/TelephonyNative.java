/*
 * Places phone calls and reports SIM details for the page. call reads phoneNumber, then asks
 * PermissionHelper for CALL_PHONE with a rationale string from resources. Dialling and the code 0
 * reply happen only in the granted callback, so that reply can arrive after call returns.
 * getSimInfo collects four TelephonyUtil values into one JSON object and answers at once.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.DeviceInfo;
import fox.core.util.JsonHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.TelephonyUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Telephony: a phone call (CALL_PHONE asked first, as Application's dial does) and the SIM's
 * details.
 */
public class TelephonyNative implements INative {

    @Override
    public void call(String action, String params, final ICallback callback) {
        final Context context = Platform.getInstance().getApplicationContext();
        try {
            if ("call".equalsIgnoreCase(action)) {
                // A missing phoneNumber throws before any permission prompt. The page then gets
                // the data-error code and the user is never asked.
                final String phoneNumber = JsonHelper.parser(params).getString("phoneNumber");
                PermissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, ResourseUtil.getStringById(R.string.call_phone),
                        new PermissionCallback() {
                            @Override
                            public void onPermissionGranted(String[] permission) {
                                DeviceInfo.dial(context, phoneNumber);
                                callback.run("0", "", "");
                            }

                            @Override
                            public void onPermissionDeclined(String[] permission) {
                                // A declined permission answers this permission code with the
                                // message GlobalCode.Permission maps it to, rather than the
                                // bridge's cancel code.
                                callback.run("52003", GlobalCode.Permission.getMsgByCode("52003"), "");
                            }
                        });
            } else if ("getSimInfo".equalsIgnoreCase(action)) {
                JSONObject json = new JSONObject();
                // put drops a key whose value is null, so a value TelephonyUtil cannot read may be
                // missing from the answer rather than appearing as null.
                json.put("iccId", TelephonyUtil.getIccId());
                json.put("phoneNo", TelephonyUtil.getNumber());
                json.put("imsi", TelephonyUtil.getIMSI());
                json.put("carrier", TelephonyUtil.getOperator(context));
                callback.run("0", "", json);
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
        }
    }
}
