package com.obnozo.trace;

import fox.core.threadpool.YuExecutors;

/**
 * Trace events: each is kept until the gateway accepts it; sendNow sends every kept event at once,
 * otherwise they go with the next event sent.
 */
public class EventTrack {

    public static void track(String json, boolean sendNow) {
        // The event is stored before any send, so a failed send still leaves it for a later batch.
        EventDbDao.getInstance().add(json);
        if (sendNow) {
            YuExecutors.getInstance().execute(() -> EventSender.sendEvents(EventDbDao.getInstance().getAll()), "EventTrack");
        }
    }
}
