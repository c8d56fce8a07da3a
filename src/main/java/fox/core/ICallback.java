package fox.core;

/**
 * Answer of a native module to the page: a code ("0" done, "1" progress, others errors), a message
 * and the payload.
 */
public interface ICallback {
    /**
     * code is text, so compare it as a string, such as "0" or "1".
     */
    void run(String code, String msg, Object payload);
}
