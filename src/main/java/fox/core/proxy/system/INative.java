package fox.core.proxy.system;

import fox.core.ICallback;
import fox.core.exception.YUParamsException;

/**
 * A native module of the bridge: runs one action on the page's parameters and answers through the
 * callback.
 */
public interface INative {
    /**
     * Throws YUParamsException when params cannot be used for the action.
     */
    void call(String action, String params, ICallback callback) throws YUParamsException;
}
