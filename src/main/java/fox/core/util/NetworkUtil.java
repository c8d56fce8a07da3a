/*
 * Reports network facts: the active connection type through ConnectivityManager, whether the Wi-Fi
 * radio is on, and this device's IPv4 and wlan hardware addresses from the interface list. The
 * Wi-Fi check uses the platform's application context rather than one passed in.
 */
package fox.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import fox.core.Platform;
import fox.core.cons.Constants;

public class NetworkUtil {

    /** The ConnectivityManager type of the active network, or Constants.NetType.NONE. */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none. Otherwise the type is
        // ConnectivityManager's, such as TYPE_WIFI or TYPE_MOBILE.
        return info == null || !info.isConnected() ? Constants.NetType.NONE : info.getType();
    }

    public static boolean checkWifi() {
        WifiManager wifi = (WifiManager) Platform.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // True when the Wi-Fi radio is switched on, even if no network is joined.
        return wifi != null && wifi.isWifiEnabled();
    }

    /** The first IPv4 address of this device that is not the loopback, or "". */
    public static String getLocalIP() throws SocketException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                // Four address bytes mark IPv4, and sixteen-byte IPv6 addresses are skipped. The
                // order of interfaces decides which address wins when there are several.
                if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /** The hardware address of the wlan interface, or "" where the system hides it. */
    public static String getMacAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits joined by colons, so bytes 0A and
                    // 1B give 0A:1B; a negative byte such as -1 prints as FF.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogHelper.info(NetworkUtil.class, "getMacAddress " + e);
        }
        return "";
    }
}
