// Stand-in for the Megvii ID-card SDK's SpFileUtil: reads a value from the named SharedPreferences file.
package com.megvii.idcard.utils;

import android.content.Context;

public class SpFileUtil {
    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
