/*
 * Takes a base URL, phone, channel and token from JSON params and passes them to
 * YhbManager.getInstance().call. Empty params and JSON that Gson cannot parse each get their own
 * error code and message through the callback. After a successful parse, this method does not call
 * the callback.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.paykee.cf.obnozo_yhb.YhbManager;

import fox.core.ICallback;
import fox.core.exception.YUExceptionCode;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.ZxjrInfo;
import fox.core.util.LogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class zxjrNative implements INative {

	private Logger logger = LoggerFactory.getLogger(zxjrNative.class);

	@Override
	public void call(String actionId, String params, ICallback callback) throws YUParamsException {
		if (TextUtils.isEmpty(params)) {
			callback.run(YUExceptionCode.YU_ALIYUN_PARAM_NULL.getErrorCode(), YUExceptionCode.YU_ALIYUN_PARAM_NULL.getMessage(), "");
			return;
		}
		// 参数中含有 token，不写入日志
		LogHelper.info("ZxjrNative", "ZxjrNative called");
        ZxjrInfo info;
        try {
            // Gson fills ZxjrInfo by matching keys to fields: keys with no matching field are
            // ignored, and fields with no matching key are left null.
            info = new Gson().fromJson(params, ZxjrInfo.class);
        } catch (JsonSyntaxException e) {
            callback.run(YUExceptionCode.YU_ALIYUN_PARAM_JSON_FORMAT.getErrorCode(), YUExceptionCode.YU_ALIYUN_PARAM_JSON_FORMAT.getMessage(), "");
            return;
        }
		// The values are passed on unchecked, so a field missing from params reaches YhbManager as
		// null.
		YhbManager.getInstance().call(info.getBaseUrl(), info.getPhone(), info.getChannel(),info.getToken());
	}
}
