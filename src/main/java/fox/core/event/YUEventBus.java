/*
 * Keeps page listeners in a process-wide singleton keyed by callback id, and posts an event by
 * running a handler once for each listener registered under that event's name.
 */
package fox.core.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's event listeners, one per callback id; a posted event runs its handler for each
 * listener of that event.
 */
public class YUEventBus {
    private static final YUEventBus instance = new YUEventBus();

    private final Map<String, EventObject> listeners = new LinkedHashMap<>();

    public static YUEventBus getInstance() {
        return instance;
    }

    public synchronized boolean addEventListener(EventObject event) {
        if (event == null || event.getCallbackid() == null || event.getEventName() == null) {
            return false;
        }
        // A second registration with the same callback id replaces the earlier one, even if it
        // names a different event; LinkedHashMap keeps the first insertion position.
        listeners.put(event.getCallbackid(), event);
        return true;
    }

    /**
     * True only when the same callback id is already registered for the same event name; the same
     * id under another event gives false.
     */
    public synchronized boolean isHasExistEvent(EventObject event) {
        EventObject old = listeners.get(event.getCallbackid());
        return old != null && old.getEventName().equals(event.getEventName());
    }

    public synchronized boolean removeEventListener(String callbackid) {
        return callbackid != null && listeners.remove(callbackid) != null;
    }

    public void postEvent(YUEventType type, IEventListener handler) {
        List<EventObject> targets = new ArrayList<>();
        // The matching listeners are copied under the lock and handlers run outside it. A handler
        // can therefore add or remove listeners without a ConcurrentModificationException and
        // without blocking other threads.
        synchronized (this) {
            for (EventObject event : listeners.values()) {
                if (type.getEventName().equals(event.getEventName())) {
                    targets.add(event);
                }
            }
        }
        for (EventObject event : targets) {
            handler.onEventHandler(event, event.getCallback());
        }
    }
}
