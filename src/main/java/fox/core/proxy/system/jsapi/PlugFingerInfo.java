/*
 * Bridge entry that reads appId, userId and riskManageUrl from JSON params and hands them to
 * PluginFingerManger.getDeviceInfo, which answers through the same ICallback after its permission
 * and token steps.
 */
package fox.core.proxy.system.jsapi;

import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.plugin_finger.PluginFingerManger;
import fox.core.util.JSONUtil;

import org.json.JSONObject;

public class PlugFingerInfo {

    /**
     * 获取DXRisk token 方法
     *
     * @param params        参数
     * @param iCallBack 回调
     */
    public static void getToken (String params, final ICallback iCallBack){
        // Parse errors and any exception thrown synchronously by getDeviceInfo reach the catch and
        // report BRIDGE_EXCEPTION_DATA; later outcomes arrive through the callback instead.
        try {
            // Empty or unparseable params get the bridge exception-data code.
            if(TextUtils.isEmpty(params)){
                iCallBack.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),"");
                return;
            }
            JSONObject jsParams = new JSONObject(params);
            String appId = JSONUtil.getString(jsParams,"appId");
            String userId = JSONUtil.getString(jsParams,"userId");
            String riskManageUrl = JSONUtil.getString(jsParams,"riskManageUrl");
            // riskManageUrl is passed before userId, matching getDeviceInfo's parameter order.
            PluginFingerManger.getDeviceInfo(appId, riskManageUrl, userId, iCallBack);

        } catch (Exception e) {
            iCallBack.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),"");
        }
    }

}
