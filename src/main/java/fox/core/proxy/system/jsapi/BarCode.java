/*
 * Bridges two QR features to callers through ICallback. scan reads an optional "onlyFromCamera"
 * flag from JSON params and requests the camera permission. openQrCode then launches the capture
 * screen, resolved through ARouter in createQrCodeIntent, via ActivityResult on the UI thread of
 * the top recorded activity, and maps the result code to bridge codes. createQRCodeImage renders
 * text into a QR bitmap, saves it as a PNG under "_documents/tmp" and returns the relative path.
 * Codes used: "52001" for a denied camera, "2" for a missing activity or launch error, "68001" for
 * other result codes, and "68002"/"68003" for empty content or a save failure.
 */
package fox.core.proxy.system.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.mini.proxy.R;
import com.qrcode.encode.CodeCreator;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.resultfragment.ActivityResult;
import fox.core.proxy.resultfragment.ResultCallBack;
import fox.core.resource.utils.FileOperate;
import fox.core.util.AppUtils;
import fox.core.util.BitmapUtil;
import fox.core.util.JsonHelper;
import fox.core.util.StringResUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描功能
 */
public class BarCode {

    /**
     * Extra key under which createQrCodeIntent passes the onlyFromCamera flag to the capture
     * screen.
     */
    private static final String EXTRA_ONLY_CAMERA = "extra_only_camera";
    /**
     * Request code passed to startActivityForResult; the result callback below does not check it.
     */
    private static final int REQUEST_CODE = 100;


    /**
     * 二维码扫描
     *
     * @param params 参数
     * @param iCallBack 回调
     */
    public static void scan (final String params, final ICallback iCallBack){
        // Defaults to false. Malformed JSON or a missing key throws JSONException, which is
        // caught, and any value other than "1" also gives false: {"onlyFromCamera":"1"} gives
        // true, while {"onlyFromCamera":"true"} or "{}" give false.
        boolean onlyFromCamera = false;
        try {
            JSONObject jsonParams = new JSONObject(params);
            onlyFromCamera = "1".equals(jsonParams.getString("onlyFromCamera"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous permission callback can capture it.
        final boolean finalOnlyFromCamera = onlyFromCamera;
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                openQrCode(iCallBack, finalOnlyFromCamera);
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                // Denial reports "52001" with the camera-permission message and an empty string
                // payload; the scan screen is never opened.
                iCallBack.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission),"");
            }
        };

        //检查权限
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA },
                StringResUtil.getResString(R.string.camera), permissionCallback);
    }

    /**
     * 打开二维码扫描页
     *
     * @param iCallBack 回调
     */
    private static void openQrCode(final ICallback iCallBack,final boolean onlyFromCamera) {
        // The most recently recorded top activity hosts both the scan screen and its result
        // callback.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        // With no live top activity the caller is answered with code "2".
        if (null == activity || activity.isFinishing()) {
            iCallBack.run("2", "Activity is null", "");
            return;
        }
        // Building the intent, attaching the result callback and launching all happen inside
        // runOnUiThread, whatever thread openQrCode was called from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = createQrCodeIntent(onlyFromCamera);
                ActivityResult
                        .with(activity)
                        .setOnResultCallBack(new ResultCallBack() {
                            @Override
                            public void onActivityResult(String requestTag, int requestCode, int resultCode, Intent data) {
                                //根据resultCode判断扫描结果
                                if (resultCode == Activity.RESULT_CANCELED) {
                                    // A cancelled scan maps to the bridge cancel code.
                                    iCallBack.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL),"");
                                } else if(resultCode == Activity.RESULT_OK) {
                                    try {
                                        // If data is null, the NullPointerException is caught
                                        // below and reported as "2" with the exception's message.
                                        String codeResult = data.getStringExtra("codedContent");
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("codeResult", codeResult);
                                        // Success payload is {"codeResult": <scanned text>} with
                                        // the status_success message.
                                        iCallBack.run("0", StringResUtil.getResString(R.string.status_success), jsonObject);
                                    } catch (Exception e) {
                                        iCallBack.run("2", e.getMessage(), "");
                                    }
                                }else {
                                    // Any result code other than OK or CANCELED reports "68001",
                                    // with the "codedContent" extra as the message text, or the
                                    // exception message if reading it fails.
                                    try {
                                        String codeResult = data.getStringExtra("codedContent");
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("codeResult", codeResult);
                                        iCallBack.run("68001", codeResult, "");
                                    } catch (Exception e) {
                                        iCallBack.run("68001", e.getMessage(), "");
                                    }

                                }

                            }

                            @Override
                            public void onError(String requestTag, String message) {
                                // Launch errors from ActivityResult are passed on as "2" with
                                // their message.
                                iCallBack.run("2", message,"");
                            }
                        })
                        .startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }


    /**
     * 创建二维码扫描页的Intent
     *
     * @return 扫描页intent
     */
    private static Intent createQrCodeIntent(boolean onlyFromCamera) {
        // ARouter builds a postcard for the route path, and LogisticsCenter.completion fills in
        // its destination class, which then becomes an explicit Intent against the application
        // context.
        Postcard postcard = ARouter.getInstance().build("/obnozo_barcode/CaptureActivity");
        LogisticsCenter.completion(postcard);
        Class destination = postcard.getDestination();
        Intent intent = new Intent(Platform.getInstance().getContext(),
                destination);
        intent.putExtra(EXTRA_ONLY_CAMERA, onlyFromCamera);
        return intent;
    }


    /**
     * 创建二维码的方法
     *
     * @param params 参数
     * @param iCallBack 回调
     * @throws JSONException 异常
     */
    public static void createQRCodeImage(final String params, final ICallback iCallBack) throws JSONException {
        // getJSONObject throws JSONException when "qrCodeImageInfo" (or "size" below) is absent;
        // the exception propagates to the caller because the method declares it.
        JSONObject json = JsonHelper.parser(params);
        JSONObject jsContentInfo = json.getJSONObject("qrCodeImageInfo");
        String content = JsonHelper.getValue(jsContentInfo,"content", "");
        if (TextUtils.isEmpty(content)) {
            iCallBack.run("68002", StringResUtil.getResString(R.string.exception_empty_params),"");
            return;
        }
        JSONObject size = jsContentInfo.getJSONObject("size");
        String width = JsonHelper.getValue(size,"width","");
        String height = JsonHelper.getValue(size,"height","");
        // Width and height arrive as strings. A missing or non-numeric value leaves 0, because the
        // parse exception is swallowed, and a failure on height still leaves width parsed.
        int widthValue = 0;
        int heightValue = 0;
        try {
            widthValue = Integer.parseInt(width);
            heightValue = Integer.parseInt(height);
        } catch (Exception ignore) {}
        // When either side is missing, non-numeric or not positive, both sides fall back to a
        // 200dp square in pixels; for example width "300" with height "abc" becomes 200dp by
        // 200dp, not 300 wide.
        if (widthValue <= 0 || heightValue <= 0) {
            widthValue = AppUtils.dp2px(200 , Platform.getInstance().getContext());
            heightValue = widthValue;
        }
        // Content size and the 5dp extra argument are both converted to pixels before being passed
        // to CodeCreator.
        Bitmap bitmap = CodeCreator.createQRCode(content, widthValue, heightValue, AppUtils.dp2px(5, Platform.getInstance().getContext()), null);

        try {
            JsonObject jsonObject = new JsonObject();
            // The millisecond timestamp keeps repeated calls from sharing a file name. The
            // relative path is what the caller gets back, while convert2AbsFullPath gives the
            // location actually written.
            String filePath = "_documents/tmp/qrcodeImage" + System.currentTimeMillis() + ".png";
            BitmapUtil.saveBitmap(bitmap, FileOperate.convert2AbsFullPath(filePath));
            jsonObject.addProperty("qrCodeImagePath", filePath);
            iCallBack.run("0", "OK", jsonObject);
        } catch (Exception e) {
            // Any exception while saving or building the result reports "68003" with the
            // create-image failure message.
            iCallBack.run("68003", StringResUtil.getResString(R.string.barcode_createqr_image_fail), "");
        }
    }
}
