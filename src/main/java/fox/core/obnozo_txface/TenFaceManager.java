/*
 * Starts a face verification with WbCloudFaceVerifySdk and reports its outcome through one
 * ICallback. call packs the caller's order, app, sign, nonce, user and licence values into the SDK
 * input data, adds fixed display options, and initialises the SDK on the platform's top recorded
 * activity. Verification starts only after a successful login. Every branch ends in exactly one
 * callback.run: success carries the result fields as a JSON string, while login failure, a JSON
 * error or an unsuccessful result send an error code whose message is looked up in webBankMap.
 */
package fox.core.obnozo_txface;

import android.os.Bundle;

import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;

import org.json.JSONException;
import org.json.JSONObject;

//腾讯人脸核身
public class TenFaceManager {

    /**
     * The single instance is created eagerly when the class loads, and the private constructor
     * stops any other from being made, so getInstance always returns this object.
     */
    public final static TenFaceManager instance = new TenFaceManager();

    public static TenFaceManager getInstance() {
        return instance;
    }

    private TenFaceManager() {

    }

    //腾讯人脸认证
    public void call(String orderNo,String apiVersion,String appId,String sign,String faceId,String userId,String nonce,String licence,ICallback callback) {
        //实例化输入类
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                faceId,
                orderNo,
                appId,
                apiVersion,
                nonce,
                userId,
                sign,
                FaceVerifyStatus.Mode.GRADE,
                licence);
        //跳转参数
        Bundle bundle = new Bundle();
        //实人认证信息对象
        bundle.putSerializable("inputData", inputData);
        //是否一定要显示结果页
        bundle.putBoolean("showSuccessPage", true);
        bundle.putBoolean("showFailPage", true);
        //是否需要返回ipv6地址
        bundle.putBoolean("isIpv6", true);
        //判断是否开启闭眼
        bundle.putBoolean("enableCloseEyes", true);
        //判断是否开启语音播报
        bundle.putBoolean("playVoice", false);

        //设置登录监听，登录结果实现回调
        WbCloudFaceVerifySdk.getInstance().initSdk(Platform.getInstance().getTopRecordActivity(), bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {

                // The activity is looked up again here instead of reusing the one given to
                // initSdk, so verification starts on whichever activity is on top when login
                // completes.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(Platform.getInstance().getTopRecordActivity(), new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(final WbFaceVerifyResult result) {

                        // Only a successful result produces data; any other outcome sends code
                        // "111001" with an empty payload.
                        if (result.isSuccess()) {
                            JSONObject faceStatus = new JSONObject();
                            try {
                                // Each key has a leading underscore, and the whole object reaches
                                // the caller as a string in the third callback argument.
                                faceStatus.put("_orderNo",result.getOrderNo());
                                faceStatus.put("_liveRate", result.getLiveRate());
                                faceStatus.put("_similarity", result.getSimilarity());
                                faceStatus.put("_sign", result.getSign());
                                faceStatus.put("_userImageString", result.getUserImageString());
                                // The success code is passed as both the code and the message
                                // argument.
                                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, faceStatus.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON failure sends the same code "111000" as a login failure,
                                // so the code alone does not tell a caller which of the two
                                // happened.
                                callback.run("111000", GlobalCode.WebankCode.webBankMap.get("111000"), "");
                            }
                        } else {
                            callback.run("111001", GlobalCode.WebankCode.webBankMap.get("111001"), "");
                        }

                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                // On login failure verification never starts, the WbFaceError detail is dropped,
                // and only the fixed code and its mapped message reach the callback.
                callback.run("111000", GlobalCode.WebankCode.webBankMap.get("111000"), "");
            }
        });

    }
}
