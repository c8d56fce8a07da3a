/*
 * Maps Android network type constants to the names the page receives, so native code reports
 * connectivity as plain text such as "wifi", "mobile", "ethernet" or "none".
 */
package fox.core.cons;

import android.net.ConnectivityManager;

public class Constants {

    public static class NetType {
        public static final int NONE = -1;

        /**
         * The name the page gets for a network type of ConnectivityManager (NONE when offline).
         */
        public static String getNetTypeName(int type) {
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case NONE:
                    return "none";
                // Any other ConnectivityManager type, such as TYPE_BLUETOOTH or TYPE_VPN, falls
                // through to "unknown".
                default:
                    return "unknown";
            }
        }
    }
}
