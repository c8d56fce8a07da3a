/*
 * Sends a web page's request to choose a video file to the system video recorder, and hands the
 * recording back to the page. Each recordVideo entry point checks that the page asks for video,
 * stores the page's callback in the shared instance and starts the capture with VIDEO_REQUEST. The
 * host activity must pass its activity results to receiveH5FaceVerifyResult, which answers the
 * stored callback and clears it.
 */
package fox.core.view.tencentweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * Lets an H5 face verification page record its video: the page's file chooser for video opens the
 * front camera, and the recording goes back to the page.
 */
public class WBH5FaceVerifySDK {
    /**
     * Request code shared by recordVideo and receiveH5FaceVerifyResult; results with any other
     * code are left to the caller.
     */
    public static final int VIDEO_REQUEST = 0x11;
    /**
     * One shared instance, so the callback stored by a record call is still there when the
     * activity result arrives.
     */
    private static final WBH5FaceVerifySDK instance = new WBH5FaceVerifySDK();
    private ValueCallback<Uri> uploadMessage;
    private com.tencent.smtt.sdk.ValueCallback<Uri[]> uploadMessages;

    public static WBH5FaceVerifySDK getInstance() {
        return instance;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        // The database path is the app-private databases directory.
        settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
    }

    public boolean recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        uploadMessage = uploadMsg;
        recordVideo(activity);
        return true;
    }

    public boolean recordVideoForApi21(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
                                       Activity activity, WebChromeClient.FileChooserParams params) {
        String[] types = params == null ? null : params.getAcceptTypes();
        if (types == null || types.length == 0 || types[0] == null || !types[0].contains("video")) {
            return false;
        }
        uploadMessages = filePathCallback;
        recordVideo(activity);
        return true;
    }

    private void recordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    /** Hands the recording (or nothing, when cancelled) to the page that asked for it. */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        // A cancel, a failed result or a null intent all give null, and the array callback then
        // gets null rather than an empty array.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // Each stored callback is answered once and then cleared, so a later result cannot reach
        // an old page.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
        if (uploadMessages != null) {
            uploadMessages.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadMessages = null;
        }
        return true;
    }
}
