/*
 * Shows a long toast warning when PrisonBreakChecker reports a rooted device; the app keeps
 * running, and nothing is shown otherwise.
 */
package fox.app.checkroot;

import fox.app.R;
import fox.core.Platform;
import fox.core.util.ToastUtil;

/**
 * root 设备提示用户注意账户安全，应用照常运行
 */
public class CheckRootManager {

    public static void checkDeviceRooted() {
        if (PrisonBreakChecker.isRoot()) {
            ToastUtil.showLongToast(Platform.getInstance().getApplicationContext(),
                    Platform.getInstance().getApplicationContext().getString(R.string.device_rooted_warning));
        }
    }
}
