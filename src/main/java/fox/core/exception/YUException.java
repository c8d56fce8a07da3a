/*
 * A checked exception that carries an error code alongside its message, returned by getErrorCode.
 */
package fox.core.exception;

public class YUException extends Exception {
    private final String errorCode;

    public YUException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
