/*
 * Bridge native with two actions. "init" builds an OSS client from the endpoint, bucket and key
 * pair and keeps it with the bucket in static fields, so they outlive the per-call instance.
 * "upload" reads those fields, checks the file, and uploads on a YuExecutors thread. It reports
 * progress with code "1" and finishes with "0" and the object's URL, or an error code through
 * fail. Upload before a successful init answers YU_ALIYUN_OOS_INIT.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUExceptionCode;
import fox.core.proxy.system.INative;
import fox.core.resource.utils.FileOperate;
import fox.core.threadpool.YuExecutors;
import fox.core.util.JsonHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * aliyun: the image platform on Aliyun OSS. init keeps one client for the app (a native lives for
 * one call); upload stores a file under a key and answers its address.
 */
public class AliyunNative implements INative {
    private static Logger logger = LoggerFactory.getLogger(AliyunNative.class);
    /**
     * Null until an init succeeds; a later successful init replaces both fields.
     */
    private static OSSClient ossClient;
    private static String bucketName;

    @Override
    public void call(String action, String params, final ICallback callback) {
        // Action names match ignoring case, and any other action gets the bridge's action error.
        boolean init = "init".equalsIgnoreCase(action);
        if (!init && !"upload".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        JSONObject json;
        try {
            // A parse failure is reported as the Aliyun JSON-format error for either action.
            json = JsonHelper.parser(params);
        } catch (JSONException e) {
            fail(callback, YUExceptionCode.YU_ALIYUN_PARAM_JSON_FORMAT);
            return;
        }
        if (init) {
            String endpoint = json.optString("endpoint");
            String bucket = json.optString("bucket");
            String accessKeyId = json.optString("accessKeyId");
            String accessKeySecret = json.optString("accessKeySecret");
            // All four must be non-empty; optString gives "" for a missing key, so absent and
            // blank fail alike.
            if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)) {
                fail(callback, YUExceptionCode.YU_ALIYUN_PARAM_NULL);
                return;
            }
            try {
                // If the constructor throws IllegalArgumentException, neither field is reassigned,
                // so any earlier client and bucket stay in use.
                ossClient = new OSSClient(Platform.getInstance().getApplicationContext(), endpoint,
                        new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret));
                bucketName = bucket;
                callback.run("0", "", "");
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage(), e);
                fail(callback, YUExceptionCode.YU_ALIYUN_OOS_fail);
            }
            return;
        }
        // Read into locals, so the worker thread keeps one matching client and bucket even if init
        // runs again meanwhile.
        final OSSClient client = ossClient;
        final String bucket = bucketName;
        if (client == null) {
            fail(callback, YUExceptionCode.YU_ALIYUN_OOS_INIT);
            return;
        }
        String filePath = json.optString("filePath");
        final String objectKey = json.optString("objectKey");
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(objectKey)) {
            fail(callback, YUExceptionCode.YU_ALIYUN_PARAM_NULL);
            return;
        }
        // The page's path is made absolute first; isFile rejects both directories and missing
        // files.
        final File file = new File(FileOperate.convert2AbsFullPath(filePath));
        if (!file.isFile()) {
            fail(callback, YUExceptionCode.YU_ALIYUN_FILE_PAHT);
            return;
        }
        // From here the callback runs on the worker thread, once per progress step and once at the
        // end.
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PutObjectRequest request = new PutObjectRequest(bucket, objectKey, file.getAbsolutePath());
                request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        try {
                            // Each step sends code "1" with {"currentSize", "totalSize"}, before
                            // the final "0" or error.
                            callback.run("1", "", new JSONObject().put("currentSize", currentSize).put("totalSize", totalSize));
                        } catch (JSONException ignored) {
                            // numbers always go into JSON
                        }
                    }
                });
                try {
                    client.putObject(request);
                    // On success the page gets {"url": ...} for the stored key in the same bucket.
                    callback.run("0", "", new JSONObject().put("url", client.presignPublicObjectURL(bucket, objectKey)));
                } catch (ClientException | JSONException e) {
                    logger.error(e.getMessage(), e);
                    fail(callback, YUExceptionCode.YU_ALIYUN_ERROR);
                } catch (ServiceException e) {
                    logger.error(e.getMessage(), e);
                    fail(callback, YUExceptionCode.YU_ALIYUN_SERVER_ERROR);
                }
            }
        }, "aliyun-upload");
    }

    /**
     * Every error reply carries the code's own error code and message, with an empty data string.
     */
    private static void fail(ICallback callback, YUExceptionCode code) {
        callback.run(code.getErrorCode(), code.getMessage(), "");
    }
}
