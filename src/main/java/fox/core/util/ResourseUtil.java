/*
 * Looks up string resources through the platform's resources; the second form fills in the
 * string's format arguments.
 */
package fox.core.util;

import fox.core.Platform;

public class ResourseUtil {

    public static String getStringById(int id) {
        return Platform.getInstance().getResources().getString(id);
    }

    public static String getStringArgsById(int id, Object... args) {
        return Platform.getInstance().getResources().getString(id, args);
    }
}
