// Stand-in for the DXRisk device-fingerprint SDK (com.dx.mobile.risk): a token derived from the device data it is given.
package com.dx.mobile.risk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class DXRisk {
    private static Context context;

    public static void setup(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** A hex SHA-256 over the app id, the given parameters and this device; null before setup or without an app id. */
    public static String getToken(String appId, Map<String, String> params) {
        if (context == null || appId == null || appId.isEmpty()) {
            return null;
        }
        StringBuilder data = new StringBuilder(appId);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            data.append('|').append(e.getKey()).append('=').append(e.getValue());
        }
        data.append('|').append(Build.MANUFACTURER).append('|').append(Build.MODEL)
                .append('|').append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
