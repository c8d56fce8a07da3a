package fox.core.proxy.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import fox.core.Platform;
import fox.core.util.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part of the top screen that a display cut-out leaves safe, as the page measures it.
 */
public class SafeAreaInsetsUtil {

    /** {top, left, bottom, right} in page pixels; zero where the screen has no cut-out. */
    public static JSONObject getSafeAreaInsets() throws JSONException {
        int top = 0, left = 0, bottom = 0, right = 0;
        Activity activity = Platform.getInstance().getTopRecordActivity();
        // Cut-out insets exist only from Android P. Older systems and a missing activity give all
        // zeros.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // getRootWindowInsets is null before the decor view is attached, so an early call also
            // gives zeros.
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                top = cutout.getSafeInsetTop();
                left = cutout.getSafeInsetLeft();
                bottom = cutout.getSafeInsetBottom();
                right = cutout.getSafeInsetRight();
            }
        }
        // Each pixel inset is divided by this float, so the values can be fractional.
        float density = DisplayUtil.getDensityDpi();
        JSONObject json = new JSONObject();
        json.put("top", top / density);
        json.put("left", left / density);
        json.put("bottom", bottom / density);
        json.put("right", right / density);
        return json;
    }
}
