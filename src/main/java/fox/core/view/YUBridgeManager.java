/*
 * Routes native-module requests from page JavaScript. initWVBridge registers a YUWebViewBridge
 * with Platform and exposes XapiCall to the page, and callNative checks a request before passing
 * it to YUModuleManager. Validation failures and module exceptions come back to the page as a
 * JavaScript callback, keyed by callbackId, through the bridge Platform holds.
 */
package fox.core.view;

import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.bridge.BridgeExecuteJsParam;
import fox.core.exception.YUException;
import fox.core.proxycall.ProxyLoaderManager;
import fox.core.proxycall.YUModuleManager;
import fox.core.exception.YUExceptionCode;

import java.util.Map;

public class YUBridgeManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    static volatile YUBridgeManager mBridgeManager = null;
    private Class TAG = YUBridgeManager.class;

    public static YUBridgeManager getInstance() {
        if (mBridgeManager == null) {
            synchronized (YUBridgeManager.class) {
                if (mBridgeManager == null) {
                    mBridgeManager = new YUBridgeManager();
                }
            }
        }
        return mBridgeManager;
    }

    public void initWVBridge(final YuWebView webView) {
        final YUWebViewBridge webViewBridge = new YUWebViewBridge(webView);
        Platform.getInstance().setWebViewBridge(webViewBridge);
        webView.addJavascriptInterface(new XapiCall(), "__FOX_NATIVE_CALL__");
    }

    /**
     * Exposes each proxy from ProxyLoaderManager to JavaScript under its own map key.
     */
    private boolean injectProxy(final YuWebView webView) {
        Map<String, Object> proxies = ProxyLoaderManager.getInstance().getAll();
        for (String proxyName : proxies.keySet()) {
            webView.addJavascriptInterface(proxies.get(proxyName), proxyName);
        }
        return true;
    }

    /**
     * 调用Native的模块
     */
    public void callNative(final String classname, final String action, final String data, final String callbackId) {
        YUExceptionCode err = null;
        // classname is checked before action, so a request missing both reports only the name
        // error; both validation errors use code "2".
        if (TextUtils.isEmpty(classname)) {
            err = YUExceptionCode.YU_ERR_JSFUNC_NAME;
        } else if (TextUtils.isEmpty(action)) {
            err = YUExceptionCode.YU_ERR_JSFUNC_ACTION;
        }
        if (err != null) {
            getCallback(callbackId).run("2", err.getMessage(), null);
        } else {
            try {
                YUModuleManager.getInstance().callNativeModule(classname, action, data, callbackId);
            } catch (YUException yuException) {
                // Module exceptions go back with their own error code and message instead of "2".
                getCallback(callbackId).run(yuException.getErrorCode(), yuException.getMessage(), null);
            }
        }
    }

    /**
     * 获取回调
     */
    private ICallback getCallback(String callbackId) {
        // The bridge is looked up when run is called, not when the callback is made; null data
        // becomes an empty string, and other data is sent as its toString.
        return new ICallback() {
            @Override
            public void run(String code,String msg,Object data) {
                Platform platform = Platform.getInstance();
                if(data == null){
                    platform.getWebViewBridge().executeJs(callbackId,new BridgeExecuteJsParam(code,msg,""));
                }else {
                    platform.getWebViewBridge().executeJs(callbackId,new BridgeExecuteJsParam(code,msg,data.toString()));
                }
            }
        };
    }

}
