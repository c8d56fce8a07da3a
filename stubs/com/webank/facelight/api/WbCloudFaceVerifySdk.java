// Stand-in for WeBank's face verification SDK (WbCloudFaceVerifySdk): signs in with the order's data and passes the verification.
package com.webank.facelight.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk instance = new WbCloudFaceVerifySdk();
    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return instance;
    }

    public static class InputData implements Serializable {
        final String faceId, orderNo, appId, apiVersion, nonce, userId, sign, licence;
        final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String apiVersion, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String licence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.apiVersion = apiVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }
    }

    /** Signs in when the order names its face id, order, app, nonce, user and signature. */
    public void initSdk(Context context, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        InputData data = (InputData) bundle.getSerializable("inputData");
        // Only presence is checked; sign, licence, apiVersion and mode go unverified, whereas
        // WeBank's SDK checks the order with its server at sign-in.
        if (data == null || TextUtils.isEmpty(data.faceId) || TextUtils.isEmpty(data.orderNo) || TextUtils.isEmpty(data.appId)
                || TextUtils.isEmpty(data.nonce) || TextUtils.isEmpty(data.userId) || TextUtils.isEmpty(data.sign)) {
            inputData = null;
            listener.onLoginFailed(new WbFaceError("login", "order data missing"));
            return;
        }
        inputData = data;
        listener.onLoginSuccess();
    }

    /** Ends the verification of the signed-in order as passed. */
    public void startWbFaceVerifySdk(Activity activity, WbCloudFaceVerifyResultListener listener) {
        InputData data = inputData;
        inputData = null;
        // No camera screen opens and the activity goes unused, whereas WeBank's SDK runs a face
        // check before reporting.
        listener.onFinish(new WbFaceVerifyResult(data != null, data == null ? null : data.orderNo, data == null ? null : data.sign));
    }
}
