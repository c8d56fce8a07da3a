/*
 * Wraps one private preferences file for the SDK. putString writes with apply, so getString sees
 * the value at once, while the write reaches disk later.
 */
package openbank.sdk.core.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地存储
 */
public class SpUtils {
    public static final String NAME = "openbank_sdk";

    public static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }
}
