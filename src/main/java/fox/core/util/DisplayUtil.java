/*
 * Screen size and density from the platform's display metrics, in physical pixels and in
 * density-independent pixels.
 */
package fox.core.util;

import android.util.DisplayMetrics;

import fox.core.Platform;

public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return Platform.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensityDpi() {
        return metrics().density;
    }

    /** The screen width in density-independent pixels, as a page measures it. */
    public static int getScreenlogicWidth() {
        // Truncates the result: a 1080-pixel width at density 3.0 gives 360, and at 2.75 it gives
        // 392 (392.7 cut down).
        return (int) (getScreenWidth() / getDensityDpi());
    }

    public static int getScreenlogicHeight() {
        return (int) (getScreenHeight() / getDensityDpi());
    }
}
