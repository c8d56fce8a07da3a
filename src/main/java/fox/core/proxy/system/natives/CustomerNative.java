/*
 * Guards the customer-service bridge. An empty param is rejected with the param-null code before
 * the action is checked. The manualService action hands param to CustomerInfo.startService, and
 * other actions produce no callback. Exceptions during dispatch are logged and returned as code
 * "2" with their message.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;
import android.util.Log;

import fox.core.ICallback;
import fox.core.exception.YUExceptionCode;
import fox.core.proxy.system.jsapi.CustomerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerNative {
    private static Logger logger= LoggerFactory.getLogger(CustomerNative.class);

    public void call(String action, String  param, ICallback callback){

        if(TextUtils.isEmpty(param)){
            callback.run(YUExceptionCode.YU_ALIYUN_PARAM_NULL.getErrorCode() ,YUExceptionCode.YU_ALIYUN_PARAM_NULL.getMessage(),"");
            return;
        }
        try {

            if ("manualService".equalsIgnoreCase(action)) {
                Log.e("TAG",param);
                CustomerInfo.startService(param, callback);
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            logger.error(msg, e);
            callback.run("2", msg, "");
        }
    }
}
