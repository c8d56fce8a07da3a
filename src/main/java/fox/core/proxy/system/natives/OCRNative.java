/*
 * Checks an identity-card request before handing it to Media. The action must be recognizeIDCard,
 * and direction must be 1 or 2. Media then receives the unchanged params, the top activity and the
 * callback, and answers the page itself.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.Media;
import fox.core.util.JsonHelper;

import org.json.JSONException;

/**
 * OCR: the identity card photo (direction 1 front, 2 back) through Media, which answers with the
 * OCR codes.
 */
public class OCRNative implements INative {

    @Override
    public void call(String action, String params, ICallback callback) {
        if (!"recognizeIDCard".equalsIgnoreCase(action)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            return;
        }
        try {
            String direction = JsonHelper.parser(params).getString("direction");
            // A bad direction is thrown as a JSONException so it shares the data-error reply with
            // a missing one. getString also accepts a number such as 1, returning it as text.
            if (!"1".equals(direction) && !"2".equals(direction)) {
                throw new JSONException("direction " + direction);
            }
        } catch (JSONException e) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
            return;
        }
        new Media().vertificationIdentityCard(Platform.getInstance().getTopRecordActivity(), params, callback);
    }
}
