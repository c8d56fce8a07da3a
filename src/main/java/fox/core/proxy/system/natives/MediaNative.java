/*
 * Dispatches camera, gallery and image actions to the Media helpers, matching action names
 * ignoring case. Some actions use instance methods on a new Media object per call, others use
 * static methods; identity-card verification also passes the top recorded Activity. "save" looks
 * at the data prefix to choose between base64 and path-based saving. Any exception thrown during
 * dispatch is logged and answered with code "2" and the exception message, and an unknown action
 * is answered with code "2" and "unknown action".
 */
package fox.core.proxy.system.natives;

import android.app.Activity;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.Media;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaNative implements INative {

    /**
     * Action names sent by the bridge; call compares them ignoring case, so "CaptureImage" matches
     * too.
     */
    private static final String CAPTURE_IMAGE = "captureImage";
    private static final String START_VIDEO_CAPTURE = "startVideoCapture";
    private static final String PICK = "pick";
    private static final String VERTIFICATION_IDENTITYCARD = "vertificationIdentityCard";

    private static final String GET_CAMERA = "getCamera";
    private static final String PREVIEW_IAMGE = "previewImage";
    private static final String SAVE = "save";
    private static final String SAVE64 = "save64";
    private static final String IMAGEBASE64 = "imageBase64";
    private static final String CROP_IMAGE = "pickSingleImageWithEdit";

    private static Logger logger = LoggerFactory.getLogger(LocationNative.class);

    @Override
    public void call(String actionType, String actionData,
                     ICallback callback) {
        try {
            if (CAPTURE_IMAGE.equalsIgnoreCase(actionType)) {
                new Media().captureImage(actionData, callback);
            } else if (START_VIDEO_CAPTURE.equalsIgnoreCase(actionType)) {
                new Media().startVideoCapture(actionData, callback);
            } else if (PICK.equalsIgnoreCase(actionType)) {
                new Media().pick(actionData, callback);
            } else if (VERTIFICATION_IDENTITYCARD.equalsIgnoreCase(actionType)) {
                Activity activity = Platform.getInstance().getTopRecordActivity();
                new Media().vertificationIdentityCard(activity, actionData, callback);
            } else if (GET_CAMERA.equalsIgnoreCase(actionType)) {
                Media.getCamera(actionData, callback);
            } else if (PREVIEW_IAMGE.equalsIgnoreCase(actionType)) {
                new Media().previewImage(actionData, callback);
            } else if (SAVE.equalsIgnoreCase(actionType)) {
                // save 同时接受 base64 图片数据和图片路径，base64 数据转给 save64 处理
                if (actionData.startsWith("data:image/png;base64,")
                    || actionData.startsWith("data:image/*;base64,")
                    || actionData.startsWith("data:image/jpg;base64,")
                    || actionData.startsWith("data:image/jpeg;base64,")) {
                    Media.save64(actionData, callback);
                } else {
                    Media.save(actionData, callback);
                }
            } else if (SAVE64.equalsIgnoreCase(actionType)) {
                Media.save64(actionData, callback);
            } else if (IMAGEBASE64.equalsIgnoreCase(actionType)) {
                Media.imageBase64(actionData, callback);
            } else if (CROP_IMAGE.equalsIgnoreCase(actionType)) {
                Media.cropImage(actionData, callback);
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // getMessage can be null, in which case the reply carries a null message.
            String msg = e.getMessage();
            logger.error(msg, e);
            callback.run("2", msg, "");
        }

    }

}
