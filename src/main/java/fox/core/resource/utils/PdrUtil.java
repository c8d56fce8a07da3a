package fox.core.resource.utils;

import fox.core.util.LogHelper;

public class PdrUtil {

    /**
     * Keeps Android P from warning the user about the app's use of hidden APIs, by marking the
     * warning as already shown.
     */
    public static void closeAndroidPDialog() {
        try {
            // Uses reflection on framework internals. Where the method or field is absent, the
            // exception is logged and nothing changes.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object current = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
            java.lang.reflect.Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(current, true);
        } catch (Exception e) {
            LogHelper.info(PdrUtil.class, "closeAndroidPDialog: " + e);
        }
    }
}
