/*
 * Maps five action names to the SystemInfo getters and answers code 0 with whatever each returns.
 * Unknown names get the action-error code.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SystemInfo: each action answers the JSON of the same-named SystemInfo method.
 */
public class SystemInfoNative implements INative {
    private Logger logger = LoggerFactory.getLogger(SystemInfoNative.class);

    @Override
    public void call(String action, String params, ICallback callback) {
        // Catching Exception means runtime failures in the getters are also logged and answered as
        // code 2 with their message, instead of escaping the bridge.
        try {
            if ("getWifiOpenStatus".equalsIgnoreCase(action)) {
                callback.run("0", "", SystemInfo.getWifiOpenStatus());
            } else if ("getMacAddress".equalsIgnoreCase(action)) {
                callback.run("0", "", SystemInfo.getMacAddress());
            } else if ("getUUID".equalsIgnoreCase(action)) {
                callback.run("0", "", SystemInfo.getUUID());
            } else if ("getSystemInfo".equalsIgnoreCase(action)) {
                callback.run("0", "", SystemInfo.getSystemInfo());
            } else if ("getSystemAppInfo".equalsIgnoreCase(action)) {
                callback.run("0", "", SystemInfo.getSystemAppInfo());
            } else {
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.run("2", e.getMessage(), "");
        }
    }
}
