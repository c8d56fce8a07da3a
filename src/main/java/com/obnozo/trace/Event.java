package com.obnozo.trace;

import com.google.gson.JsonObject;

/**
 * One trace event as kept in EventDbDao until the gateway has it.
 */
class Event {
    /**
     * This is the row id in EventDbDao, and remove deletes by this value alone.
     */
    final long id;
    final JsonObject eventData;

    Event(long id, JsonObject eventData) {
        this.id = id;
        this.eventData = eventData;
    }
}
