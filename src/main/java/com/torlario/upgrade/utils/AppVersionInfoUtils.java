package com.torlario.upgrade.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * The app store on the device, if any, that can show this app's page and update it.
 */
public class AppVersionInfoUtils {

    private static Intent detailIntent(String appPkg) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
    }

    /** The package of an installed app store, or null when there is none. */
    public static String isAvilible(Context context) {
        if (context == null) {
            return null;
        }
        // Several stores may match; the first one listed is taken.
        List<ResolveInfo> stores = context.getPackageManager().queryIntentActivities(detailIntent(context.getPackageName()), 0);
        return stores == null || stores.isEmpty() ? null : stores.get(0).activityInfo.packageName;
    }

    /** Opens this app's page in the given app store. */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        Intent intent = detailIntent(appPkg);
        intent.setPackage(marketPkg);
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException if marketPkg cannot handle the link.
        context.startActivity(intent);
    }
}
