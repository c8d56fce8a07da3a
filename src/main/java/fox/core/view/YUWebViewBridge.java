package fox.core.view;

import org.json.JSONObject;

import fox.core.IWebViewBridge;
import fox.core.bridge.BridgeExecuteJsParam;

/**
 * Answers the page: runs the callback it registered under callbackId (in foxsdk.js) with code,
 * message and data, on the web view's thread.
 */
public class YUWebViewBridge implements IWebViewBridge {
    private final YuWebView webView;

    public YUWebViewBridge(YuWebView webView) {
        this.webView = webView;
    }

    @Override
    public void executeJs(String callbackId, BridgeExecuteJsParam param) {
        // JSONObject.quote turns each value into a quoted, escaped JavaScript string, so no value
        // can end the call early; null becomes "". The && guard skips the call when the page has
        // no callback defined.
        final String js = "window.__FOX_NATIVE_CALLBACK__ && window.__FOX_NATIVE_CALLBACK__("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(param.getCode()) + ","
                + JSONObject.quote(param.getMsg()) + "," + JSONObject.quote(param.getData()) + ")";
        // evaluateJavascript must run on the web view's thread, and post puts it there from any
        // caller.
        webView.post(() -> webView.evaluateJavascript(js, null));
    }
}
