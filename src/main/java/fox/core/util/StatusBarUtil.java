/*
 * Makes the status bar transparent with the content beneath it, and reports the bar height, the
 * orientation and the device maker and model.
 */
package fox.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /** Lets the content run under a transparent status bar. */
    public static void setTransparent(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static int getStatusBarHeight(Context context) {
        // The height comes from the system's own dimension resource. When the lookup finds none it
        // returns 0, which is reported as height 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getOrientation(Context context) {
        // Any orientation other than landscape, including undefined, reads as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
