/*
 * Reads and sets the brightness of one activity's window and whether that window keeps the screen
 * on; changes go through the window's attributes and flags, not the system setting.
 */
package fox.core.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightUtil {

    /** The window's brightness from 0 to 1; the system's when the window follows it. */
    public static float getScreenBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // The window default is negative (BRIGHTNESS_OVERRIDE_NONE), so only a value the window
        // has set is returned here.
        if (value >= 0) {
            return value;
        }
        // The system setting runs 0 to 255, so 128 gives about 0.50; when the setting can't be
        // read, the default 255 gives 1.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }

    public static void setScreenBrightness(Activity activity, float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }

    public static void setWakelock(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
