/*
 * A WebView chrome client that supports an in-page face verification flow. It grants permission
 * requests only to pages whose origin matches the start URL. File chooser requests go to
 * WBH5FaceVerifySDK for video recording: the overload for older APIs answers null when the SDK
 * does not handle the request, and the newer path falls back to the default chooser. It also
 * signals page load completion to an observer owned by the caller.
 */
package fox.core.view.tencentweb;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class H5FaceWebChromeClient extends WebChromeClient {

    private static final String TAG = "H5FaceWebChromeClient";

    private Activity                    activity;
    /**
     * Receives true each time loading progress reaches 100; the caller supplies this object and
     * observes it.
     */
    private MutableLiveData<Boolean>    loadCompleteObservable;
    /**
     * Parsed once from the start URL, its scheme, host and port define the only origin whose
     * permission requests are granted.
     */
    private Uri                         startUri;

    public H5FaceWebChromeClient(Activity activity,MutableLiveData<Boolean> loadCompleteObservable, String startUrl) {
        this.activity = activity;
        this.loadCompleteObservable = loadCompleteObservable;
        this.startUri = Uri.parse(startUrl);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsConfirm(webView, url, message, jsResult);
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        // On API 21 (LOLLIPOP) and below, no grant or deny is made here, and super is still called
        // on every path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Only pages of the start page's origin get what they ask for; any other is refused.
            Uri origin = permissionRequest.getOrigin();
            // A null origin is denied, and ports are compared as Uri.getPort returns them, which
            // is -1 when absent. So an origin that writes out port 443 does not match a start URL
            // with no explicit port, and its request is denied.
            if (origin != null && TextUtils.equals(origin.getScheme(), startUri.getScheme())
                    && TextUtils.equals(origin.getHost(), startUri.getHost()) && origin.getPort() == startUri.getPort()) {
                permissionRequest.grant(permissionRequest.getResources());
            } else {
                permissionRequest.deny();
            }
        }
        super.onPermissionRequest(permissionRequest);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // A true return means WBH5FaceVerifySDK has taken over uploadMsg and will answer it
        // itself.
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg, acceptType, activity)) {
            return;
        }
        // An unhandled request still gets a null answer, so the page's pending upload ends instead
        // of waiting forever.
        uploadMsg.onReceiveValue(null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg, acceptType, activity)) {
            return;
        }
        uploadMsg.onReceiveValue(null);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // On newer APIs the SDK gets the first chance, and otherwise the default chooser behaviour
        // of super applies.
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams)) {
            return true;
        } else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);

        // Progress can reach 100 more than once, for example after a reload, and each time true is
        // posted again. postValue may be called from any thread and delivers the value on the main
        // thread.
        if (newProgress == 100) {
            loadCompleteObservable.postValue(true);
        }
    }

}
