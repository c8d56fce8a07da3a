package fox.core;

import fox.core.bridge.BridgeExecuteJsParam;

/**
 * Sends the answer of a native call back to the page callback registered under callbackId.
 */
public interface IWebViewBridge {
    /**
     * callbackId must be the one the page sent with its call.
     */
    void executeJs(String callbackId, BridgeExecuteJsParam param);
}
