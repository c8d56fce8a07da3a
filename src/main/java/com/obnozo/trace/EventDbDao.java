/*
 * Stores trace events as JSON text in a SQLite table so they outlive restarts. add inserts a row,
 * getAll reads every row back in id order as Event objects, and remove deletes one row by the id
 * an Event carries. One shared instance, built lazily on the application context, serves all
 * callers.
 */
package com.obnozo.trace;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonObject;

import fox.core.Platform;
import fox.core.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace events not yet accepted by the gateway, kept in SQLite across starts.
 */
class EventDbDao extends SQLiteOpenHelper {
    private static EventDbDao instance;

    /**
     * synchronized ensures two threads calling at once still share a single helper and so a single
     * database connection.
     */
    static synchronized EventDbDao getInstance() {
        if (instance == null) {
            instance = new EventDbDao();
        }
        return instance;
    }

    private EventDbDao() {
        super(Platform.getInstance().getApplicationContext(), "trace_event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by id returns events in the order they were
        // added.
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void add(String json) {
        ContentValues values = new ContentValues();
        values.put("data", json);
        getWritableDatabase().insert("event", null, values);
    }

    List<Event> getAll() {
        List<Event> events = new ArrayList<>();
        // The cursor is closed by try-with-resources. An empty table gives an empty list, not
        // null.
        try (Cursor cursor = getReadableDatabase().query("event", new String[]{"id", "data"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Column 0 is id and column 1 is data, matching the projection above.
                events.add(new Event(cursor.getLong(0), GsonHelper.toJsonObject(cursor.getString(1), JsonObject.class)));
            }
        }
        return events;
    }

    void remove(Event event) {
        // Deletes by primary key; an id already removed deletes nothing.
        getWritableDatabase().delete("event", "id = ?", new String[]{String.valueOf(event.id)});
    }
}
