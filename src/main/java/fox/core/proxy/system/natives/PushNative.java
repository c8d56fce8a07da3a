/*
 * Maps push-notification actions to PushInfo calls on the application context and answers each
 * through the callback as code, message and payload. Most actions reply right away with "0" and
 * "OK"; createMessage instead relays whatever code the notification callback reports, on success
 * and on failure alike. Failures become GlobalCode.Push codes with their looked-up messages, and
 * unknown actions get the bridge's unknown-action code. Action names match ignoring case, except
 * getAllMessage, which must match exactly.
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.PushInfo;
import fox.core.push.bean.RemoveMsgBean;
import fox.core.push.bean.ResultBean;
import fox.core.push.bussiness.INotificationCallBack;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;

import org.json.JSONException;

public class PushNative implements INative {
	/**
	 * Logging tag passed to LogHelper as a Class rather than as a string.
	 */
	private final Class TAG = PushNative.class;

	@Override
	public void call(String actionType, String actionData,
	                 final ICallback callback) {
		final Context context = Platform.getInstance().getContext();
		LogHelper.info(TAG, "call with params " + actionData);
		if ("clear".equalsIgnoreCase(actionType)) {
			String result = PushInfo.clean(context);
			callback.run("0", "OK", result);
		} else if ("createMessage".equalsIgnoreCase(actionType)) {
			PushInfo.createMessage(context, actionData, new INotificationCallBack() {

				@Override
				public void onSuccess(String code, String msg, String data) {
					callback.run(code, msg, data);
				}

				@Override
				public void onFaild(String code, String msg, String data) {
					callback.run(code, msg, data);
				}
			});

		} else if ("getClientInfo".equalsIgnoreCase(actionType)) {
			String result = GsonHelper.toJsonString(PushInfo.getClientInfo(context));
			LogHelper.info(TAG, result);
			callback.run("0", "OK", result);
		} else if ("setAutoNotification".equalsIgnoreCase(actionType)) {
			// The ResultBean starts as success; on a JSONException its result flips to false and
			// the serialized bean is still sent as the payload.
			ResultBean bean = new ResultBean(true, "");
			try {
				PushInfo.setAutoNotification(context, actionData);
				callback.run("0", "OK", bean.toString());
			} catch (JSONException e) {
				bean.result = false;
				String msg = GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS);
				callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS, msg, bean.toString());
			}
		} else if ("remove".equalsIgnoreCase(actionType)) {
			// Unlike setAutoNotification, the error branches here send an empty payload, so the
			// bean with result false is not included in the reply.
			RemoveMsgBean bean = new RemoveMsgBean(true);
			try {
				PushInfo.remove(context, actionData);
				callback.run("0", "OK", bean.toString());
			} catch (NumberFormatException e) {
				bean.result = false;
				String msg = GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS);
				callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS, msg, "");
			} catch (Exception e) {
				bean.result = false;
				String errMsg = e.getMessage();

				// The "no notification" case is recognised only by matching the localised message
				// text in the exception; an exception without a message is a parameter error.
				if (errMsg != null && errMsg.contains(ResourseUtil.getStringById(R.string.push_exception_no_notification))) {
					String msg = GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION);
					callback.run(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION, msg, "");
				} else {
					String msg = GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS);
					callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS, msg, "");
				}

			}
		} else if ("getAllMessage".equals(actionType)) {
			String messageList = PushInfo.getAllMessage();
			LogHelper.info(TAG, " getAllMessage result = " + messageList);
			callback.run("0", "OK", messageList);
		} else if ("setAlias".equalsIgnoreCase(actionType)) {
			try {
				LogHelper.info(TAG, "call setAlias with params " + actionData);
				PushInfo.setAlias(actionData);
				callback.run("0", "OK", "");
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while setting the alias gets the alias-specific code rather than the
				// parameter code.
				String msg = GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_ALAIS);
				callback.run(GlobalCode.Push.PUSH_EXCEPTION_ALAIS, msg, "");
			}
		} else if ("deleteAlias".equalsIgnoreCase(actionType)) {
			LogHelper.info(TAG, "call deleteAlias with params " + actionData);
			// actionData is only logged, because delAlias takes no arguments.
			PushInfo.delAlias();
			callback.run("0", "OK", "");
		} else {
			String msg = GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION);
			callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, msg, "");
		}
	}

}
