package fox.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import fox.core.preference.ConfigPreference;

public class AppUtils {
    /** The preference that holds the version of the H5 resources in use. */
    public static final String H5_VERSION = "h5_version";

    /**
     * The name comes from the context, which holds the application's own package name.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Null when the package manager does not know this package; the callers then report "" and 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version of the H5 resources in use: the installed update's, else the bundled one's. */
    public static String readLocalVersion(Context context) {
        // The stored H5_VERSION wins. When it is unset, the web_version value from
        // ConfigPreference is used, or "" when that is unset too.
        return (String) PreferencesUtil.getInstance().getParam(H5_VERSION,
                ConfigPreference.getInstance().getString("web_version", ""));
    }

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 2.625, 10dp is 26.25
        // and gives 26, while 11dp is 28.875 and gives 29.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The parameters of a query string (a=1&b=2) as a JSON object. */
    public static JSONObject paramRequest(String query) {
        JSONObject json = new JSONObject();
        if (query == null) {
            return json;
        }
        // Only the value is percent-decoded, never the key. A later duplicate key replaces the
        // earlier value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty key are skipped, so "a=1&=2&b" yields only
            // {a:"1"}.
            if (eq <= 0) {
                continue;
            }
            try {
                json.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            } catch (JSONException ignored) {
                // a key is never null here
            }
        }
        return json;
    }
}
