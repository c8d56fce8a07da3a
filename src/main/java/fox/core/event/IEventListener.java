package fox.core.event;

import fox.core.ICallback;

/**
 * Runs for each page listener of a posted event, with that listener and its callback.
 */
public interface IEventListener {
    /**
     * callback is the listener's own callback. It is null if none was ever set on the listener.
     */
    void onEventHandler(EventObject eventObject, ICallback callback);
}
