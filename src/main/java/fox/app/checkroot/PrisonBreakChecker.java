/*
 * Treats a device as rooted when its build tags contain test-keys or an su binary exists at any of
 * nine fixed paths. The first match returns true at once; otherwise the result is false.
 */
package fox.app.checkroot;

import android.os.Build;

import java.io.File;

/**
 * 设备 root 检测：测试签名的系统，或可找到 su
 */
public class PrisonBreakChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    public static boolean isRoot() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
