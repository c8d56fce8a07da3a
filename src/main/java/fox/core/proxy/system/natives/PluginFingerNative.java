/*
 * Forwards "deviceFingerprintService", matched ignoring case, to PlugFingerInfo.getToken with the
 * raw data and callback; every other action gets the bridge's unknown-action code and its
 * looked-up message.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.PlugFingerInfo;

public class PluginFingerNative implements INative {

	@Override
	public void call(String actionType, String actionData, ICallback callback) throws YUParamsException {
		if ("deviceFingerprintService".equalsIgnoreCase(actionType)) {
			PlugFingerInfo.getToken(actionData, callback);
		} else {
			String msg = GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION);
			callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, msg, "");
		}
	}
}
