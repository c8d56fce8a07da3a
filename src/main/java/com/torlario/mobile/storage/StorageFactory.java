/*
 * Gives the page a text key-value store backed by one private SharedPreferences file named
 * local_storage. The singleton creates its LocalStorage on first use and hands out that same
 * object afterwards.
 */
package com.torlario.mobile.storage;

import android.content.Context;
import android.content.SharedPreferences;

import fox.core.Platform;

/**
 * The page's local storage: text values by key, kept on the device.
 */
public class StorageFactory {
    private static final StorageFactory instance = new StorageFactory();
    private LocalStorage localStorage;

    public static StorageFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one LocalStorage; Platform must
     * already hold the application context.
     */
    public synchronized LocalStorage getLocalStorage() {
        if (localStorage == null) {
            localStorage = new LocalStorage(Platform.getInstance().getApplicationContext()
                    .getSharedPreferences("local_storage", Context.MODE_PRIVATE));
        }
        return localStorage;
    }

    public static class LocalStorage {
        private final SharedPreferences preferences;

        LocalStorage(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /** The value under key, or "" when there is none. */
        public String get(String key) {
            // A stored "" and a missing key both read as "", so callers cannot tell them apart.
            return preferences.getString(key, "");
        }

        public void set(String key, String value) {
            // apply() writes to disk in the background: get sees the value at once, but it can be
            // lost if the process dies before the write.
            preferences.edit().putString(key, value).apply();
        }

        public void remove(String key) {
            preferences.edit().remove(key).apply();
        }

        public void clear() {
            preferences.edit().clear().apply();
        }
    }
}
