/*
 * Tells the phone's maker family by matching Build.MANUFACTURER or Build.BRAND against known
 * names.
 */
package fox.core.proxy.utils;

import android.os.Build;

/**
 * The phone's maker, from Build.MANUFACTURER and Build.BRAND.
 */
public class BuildRandUtils {
    private static boolean is(String... names) {
        // Any name equal to either field, ignoring case, counts: a phone whose brand is "Redmi"
        // makes isXiaomi true.
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isOPPO() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean isVIVO() {
        return is("vivo", "iqoo");
    }
}
