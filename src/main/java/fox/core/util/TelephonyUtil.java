/*
 * Reads SIM details through the system's TelephonyManager. The operator name uses the context
 * passed in, and the rest use the platform's application context. Null results become "", and the
 * last three also turn a refused permission into "".
 */
package fox.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import fox.core.Platform;

/**
 * The SIM's details; each is "" where the system refuses it (no permission, no SIM).
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class TelephonyUtil {

    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static TelephonyManager manager() {
        return manager(Platform.getInstance().getApplicationContext());
    }

    // Unlike the other readers, this one catches no SecurityException, so any thrown here reaches
    // the caller.
    public static String getOperator(Context context) {
        return orEmpty(manager(context).getSimOperatorName());
    }

    public static String getNumber() {
        try {
            return orEmpty(manager().getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIccId() {
        try {
            return orEmpty(manager().getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI() {
        try {
            return orEmpty(manager().getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    // The manager may return null where a value is unavailable, so every getter here returns a
    // string.
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
