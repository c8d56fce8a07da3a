/*
 * Gives this installation an id that stays the same across calls: the first call makes a random
 * one and stores it in private preferences, and later calls read it back.
 */
package fox.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: made once, then kept on the device.
 */
public class DeviceIdGenerator {
    private static final String FILE = "fox_device";
    private static final String KEY = "device_id";

    public static synchronized String readDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            // A 32-character hex string, which is the UUID without its four dashes.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
