/*
 * Bridges HTTP actions to the shared Volley client and answers through the caller's ICallback as a
 * code, a message and a JSON payload. "request" parses the data as HttpInputData<JsonObject> and
 * sends it; the client's callbacks reply "1" on progress, "0" on success and the result's own
 * status code on error, so one request may answer more than once. "doCancel" cancels by URL, and
 * any other action gets code "2".
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mini.proxy.R;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;
import fox.core.util.StringUtil;

import java.lang.reflect.Type;

public class HttpRequestNative implements INative {

	@Override
	public void call(String actionType, String actionData,
	                 final ICallback callback) throws YUParamsException {
		if ("request".equals(actionType)) {//开启发送
			LogHelper.info(HttpRequestNative.class, "http with param " + actionData);
			// The TypeToken carries the generic type HttpInputData<JsonObject>, which a class
			// literal cannot express.
			Type type = new TypeToken<HttpInputData<JsonObject>>() {
			}.getType();
			// Empty or unparseable request JSON is a parameter error.
			HttpInputData data = (HttpInputData) ParseUtil.getParserFactory().getObjectOrNull(actionData, type);
			if (data == null) {
				callback.run(GlobalCode.HttpCode.HTTP_PARAM_ERROR, StringResUtil.getResString(R.string.http_param_error), "{}");
				return;
			}
			// Every request is marked with "1" before sending.
			data.setIsLivingCustom("1");
			YUHttpVolleyClient.getInstance().sendHttpRequest(data, new IBridgeCallback() {
				@Override
				public void onProgress() {
					callback.run("1", null, "{}");
				}

				@Override
				public void onSuccess(HttpResultData result) {
					// Success output is serialized with the extra true option and escaped with
					// stringJsonEscape before it is sent; error output below goes out as plain
					// JSON.
					String json = GsonHelper.toJsonString(result, true);
					callback.run("0", "OK", StringUtil.stringJsonEscape(json, true));
				}

				@Override
				public void onError(HttpResultData result) {
					String json = GsonHelper.toJsonString(result);
					callback.run(result.getStatusCode(), result.getMessage(), json);
				}
			});
		} else if ("doCancel".equals(actionType)) {
			HttpInputData data = (HttpInputData) ParseUtil.getParserFactory().getObjectOrNull(actionData, HttpInputData.class);
			// Cancelling needs a URL because requests are cancelled by URL; a missing or
			// unparseable body or an empty URL is a parameter error.
			if (data == null || TextUtils.isEmpty(data.getUrl())) {
				callback.run(GlobalCode.HttpCode.HTTP_PARAM_ERROR, StringResUtil.getResString(R.string.http_param_error), "{}");
				return;
			}
			YUHttpVolleyClient.getInstance().cancelHttpRequest(data.getUrl());
			// Success is reported as soon as cancelHttpRequest returns, without checking whether a
			// request with that URL was pending.
			callback.run("0", "OK", "{}");
		} else {
			callback.run("2", "unknown action", "{}");
		}
	}

}
