/*
 * Routes a page's barcode request to the BarCode helper by action name, compared without regard to
 * case. The raw action data and the callback are passed on unchanged, so the helper answers the
 * page itself. Any other action name gets the bridge's action-error code and the message for that
 * code.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.cons.GlobalCode.BridgeCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.BarCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BarCode bridge: scanning a code and creating a QR code picture; an exception from an action is
 * reported as code "2" with its message.
 */
public class BarCodeNative implements INative {

    private static final String SCAN = "scan";
    private static final String CREATE_QRCODE_IMAGE = "createQRCodeImage";

    private static Logger logger = LoggerFactory.getLogger(BarCodeNative.class);

    @Override
    public void call(String actionType, String actionData, ICallback callback) {
        // Whatever the helpers throw is logged with its stack trace and then still answered. This
        // way a failing scan or QR-image call gets a reply instead of leaving the page waiting.
        try {
            if (SCAN.equalsIgnoreCase(actionType)) {
                BarCode.scan(actionData, callback);
            } else if (CREATE_QRCODE_IMAGE.equalsIgnoreCase(actionType)) {
                BarCode.createQRCodeImage(actionData, callback);
            } else {
                callback.run(BridgeCode.BRIDGE_EXCEPTION_ACTION, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_EXCEPTION_ACTION), "");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.run("2", e.getMessage(), "");
        }
    }
}
