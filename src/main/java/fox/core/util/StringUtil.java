package fox.core.util;

public class StringUtil {

    /** A failure as the user reads it: the message with its code. */
    public static String errorData(String code, String message) {
        // errorData("404", "Not found") gives "Not found(404)".
        return message + "(" + code + ")";
    }

    /**
     * JSON text made safe to pass inside a page script: the line separators JavaScript does not allow
     * in strings are escaped, and with escapeUnicode every non-ASCII character too.
     */
    public static String stringJsonEscape(String json, boolean escapeUnicode) {
        if (json == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c == '\u2028' || c == '\u2029' || (escapeUnicode && c > 0x7f)) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
