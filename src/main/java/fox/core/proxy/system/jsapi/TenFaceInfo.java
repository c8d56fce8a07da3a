/*
 * Reads eight face-verification values from JSON params and passes them, with the ICallback, to
 * TenFaceManager.getInstance().call. Empty params or a JSON parse error return "111000" with the
 * message looked up in GlobalCode.WebankCode.webBankMap.
 */
package fox.core.proxy.system.jsapi;

import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.util.JSONUtil;
import fox.core.obnozo_txface.TenFaceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TenFaceInfo {

    /**
     * 启动人脸识别
     *
     * @param params    参数
     * @param iCallBack 回调
     */
    public static void start(String params, final ICallback iCallBack) {
        try {
            // Null or empty params stop here with "111000" before any parsing.
            if (TextUtils.isEmpty(params)) {
                iCallBack.run("111000", GlobalCode.WebankCode.webBankMap.get("111000"), "");
                return;
            }
            JSONObject jsParams = new JSONObject(params);
            String orderNo = JSONUtil.getString(jsParams, "orderNo");
            String apiVersion = JSONUtil.getString(jsParams, "apiVersion");
            String appId = JSONUtil.getString(jsParams, "appId");
            String sign = JSONUtil.getString(jsParams, "sign");
            String faceId = JSONUtil.getString(jsParams, "faceId");

            String userId = JSONUtil.getString(jsParams, "userId");
            String nonceStr = JSONUtil.getString(jsParams, "nonceStr");
            String licence = JSONUtil.getString(jsParams, "licence");

            // The values are passed in the order read, and none of them is checked for emptiness
            // before the call.
            TenFaceManager.getInstance().call(orderNo, apiVersion, appId, sign, faceId, userId, nonceStr, licence, iCallBack);


        } catch (JSONException e) {
            e.printStackTrace();
            iCallBack.run("111000", GlobalCode.WebankCode.webBankMap.get("111000"), "");
        }
    }
}
