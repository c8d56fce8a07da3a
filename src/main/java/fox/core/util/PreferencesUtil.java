/*
 * Keeps one shared store of app settings in a private preferences file. init must run before any
 * save or read, since the preferences field is null until then. Values are written and read by
 * their Java type, so a key should be read with a default of the type it was saved with.
 */
package fox.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings that change at run time (privacy agreed, history), kept on the device.
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "fox_preferences";
    private static final PreferencesUtil instance = new PreferencesUtil();
    private SharedPreferences preferences;

    public static PreferencesUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Booleans, ints and longs keep their type. Anything else is stored as text, so a Float
        // becomes a string and null becomes "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** The stored value, of the default's type, or the default when none is stored. */
    public Object getParam(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        // Any other default, null included, is cast to String, so a Float default throws
        // ClassCastException.
        return preferences.getString(key, (String) defaultValue);
    }
}
