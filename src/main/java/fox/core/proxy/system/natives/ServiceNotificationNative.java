/*
 * Reports whether app notifications are enabled and passes the settings request to
 * NotificationUtils.jumpNotificationManager, both using the application context from Platform. The
 * status reply puts "1" or "0" in the payload, with code "0" when enabled and "2" when not, and
 * the settings request is answered with "0" once the jump call returns.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.proxy.system.INative;
import fox.core.proxy.utils.NotificationUtils;
import fox.core.util.LogHelper;

public class ServiceNotificationNative implements INative {

	@Override
	public void call(String action, String fn, ICallback callback) {
		LogHelper.info("ServiceNotificationNative", "1111");
		if ("getNotificationStatus".equalsIgnoreCase(action)) {
			LogHelper.info("ServiceNotificationNative", "getNotificationStatus");
			boolean notificationStatus = NotificationUtils.isNotificationEnabled(Platform.getInstance().getContext());
			if (notificationStatus){
				callback.run("0","用户通知已打开", "1");
			}else{
				callback.run("2","用户通知未打开", "0");
			}
		}else if ("jumpNotificationSetting".equalsIgnoreCase(action)){
			LogHelper.info("ServiceNotificationNative", "jumpNotificationSetting");
			NotificationUtils.getInstance().jumpNotificationManager(Platform.getInstance().getContext());
			callback.run("0","跳转设置成功", "1");
		}



	}

}
