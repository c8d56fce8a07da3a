/*
 * Loads settings into one Properties object that getString and getBoolean read. The bundled asset
 * is loaded first, then the files-folder copy is loaded over it.
 */
package fox.core.preference;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import fox.core.Platform;
import fox.core.util.LogHelper;

/**
 * The app's settings: assets/config.properties, where config.properties in the app's files folder
 * (settings delivered later) overrides single keys; refresh() reads both again.
 */
public class ConfigPreference {
    public static final String FILE_NAME = "config.properties";
    private static final ConfigPreference instance = new ConfigPreference();
    /**
     * volatile, and refresh swaps in a fully built object, so readers see either the old or the
     * new settings complete, never a half-loaded set.
     */
    private volatile Properties properties = new Properties();

    public static ConfigPreference getInstance() {
        return instance;
    }

    public void init() {
        refresh();
    }

    public void refresh() {
        // The base context: MainApplication reads the settings in attachBaseContext, before an application context exists.
        Context context = Platform.getInstance().getApplicationBaseContext();
        Properties loaded = new Properties();
        // A missing or unreadable asset is only logged; the override, if any, still applies on top
        // of an empty set.
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            loaded.load(in);
        } catch (IOException e) {
            LogHelper.err(ConfigPreference.class, "no settings in assets: " + e);
        }
        File override = new File(context.getFilesDir(), FILE_NAME);
        if (override.exists()) {
            try (InputStream in = new FileInputStream(override)) {
                // Loading into the same Properties overwrites only the keys present in the
                // override file and keeps every other asset value.
                loaded.load(in);
            } catch (IOException e) {
                LogHelper.err(ConfigPreference.class, "settings file unreadable: " + e);
            }
        }
        properties = loaded;
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // Surrounding spaces are trimmed and case is ignored, so "TRUE " gives true; any other
        // text, such as "yes", gives false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
