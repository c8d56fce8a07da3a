package fox.core.proxy.utils;

import android.content.Intent;
import android.webkit.URLUtil;

/**
 * How the app was started: "scheme" when an intent brought a link, else "default".
 */
public class LauncherUtil {
    public static String getLaunchType(Intent intent) {
        // Any data URI counts as "scheme", whatever its scheme. A null intent counts as "default".
        return intent != null && intent.getData() != null ? "scheme" : "default";
    }

    public static boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
