package fox.core.util;

import org.apache.log4j.Logger;

/**
 * The app's log, through log4j (MainActivity points it at a file); a tag is a name or a class.
 */
public class LogHelper {

    public static void info(Object tag, String msg) {
        logger(tag).info(msg);
    }

    public static void err(Object tag, String msg) {
        logger(tag).error(msg);
    }

    private static Logger logger(Object tag) {
        // A class logs under its full name, any other tag under its text, so a null tag logs as
        // "null".
        return tag instanceof Class ? Logger.getLogger((Class<?>) tag) : Logger.getLogger(String.valueOf(tag));
    }
}
