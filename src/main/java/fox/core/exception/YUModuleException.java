package fox.core.exception;

/**
 * A bridge call named a module or action that does not exist.
 */
public class YUModuleException extends YUException {
    /**
     * Adds no state; only the type tells it apart from YUException.
     */
    public YUModuleException(String errorCode, String message) {
        super(errorCode, message);
    }
}
