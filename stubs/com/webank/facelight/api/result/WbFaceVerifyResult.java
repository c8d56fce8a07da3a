// Stand-in for WeBank's face SDK verification result.
package com.webank.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;
    private final String orderNo;
    private final String sign;

    public WbFaceVerifyResult(boolean success, String orderNo, String sign) {
        this.success = success;
        this.orderNo = orderNo;
        this.sign = sign;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSign() {
        return sign;
    }

    /** No liveness score without a camera. */
    public String getLiveRate() {
        return null;
    }

    /** No face comparison without a camera. */
    public String getSimilarity() {
        return null;
    }

    /** No face image without a camera. */
    public String getUserImageString() {
        return null;
    }
}
