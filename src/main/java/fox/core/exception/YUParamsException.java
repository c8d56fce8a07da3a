package fox.core.exception;

/**
 * A bridge call's parameters could not be used.
 */
public class YUParamsException extends YUException {
    /**
     * Adds no state; only the type tells it apart from YUException.
     */
    public YUParamsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
