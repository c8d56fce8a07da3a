/*
 * Reads a string resource by id, through ResourseUtil.
 */
package fox.core.util;

public class StringResUtil {

    public static String getResString(int id) {
        return ResourseUtil.getStringById(id);
    }
}
