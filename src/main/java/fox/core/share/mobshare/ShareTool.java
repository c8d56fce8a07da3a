/*
 * Shares text through the system chooser and lists the installed apps that accept a plain-text
 * send. getServices and showShare build the same ACTION_SEND intent, so the list matches the apps
 * the chooser offers. Results go to the listener with the platform "system" and the action "0".
 */
package fox.core.share.mobshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.share.bean.ShareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares through the apps of this device: lists those that take a shared text and hands a share
 * to the system chooser.
 */
public class ShareTool {
    private static final String SYSTEM = "system";

    /** The apps that take a shared text: their name and package. */
    public static List<Map<String, String>> getServices() {
        PackageManager pm = Platform.getInstance().getApplicationContext().getPackageManager();
        List<Map<String, String>> services = new ArrayList<>();
        // Each matching activity is one entry, so an app with several send activities appears more
        // than once.
        for (ResolveInfo info : pm.queryIntentActivities(sendIntent(), 0)) {
            Map<String, String> service = new HashMap<>();
            service.put("name", String.valueOf(info.loadLabel(pm)));
            service.put("packageName", info.activityInfo.packageName);
            services.add(service);
        }
        return services;
    }

    public static void showShare(ShareBean shareBean, ShareActionListener listener) {
        Activity activity = Platform.getInstance().getTopRecordActivity();
        // A null bean answers "ParamsException" and a missing activity answers "Activity is null",
        // both as errors; the bean is checked first.
        if (shareBean == null || activity == null) {
            listener.onError(SYSTEM, "0", new Throwable(shareBean == null ? "ParamsException" : "Activity is null"));
            return;
        }
        Intent intent = sendIntent();
        String text = shareBean.getText() == null ? "" : shareBean.getText();
        if (!TextUtils.isEmpty(shareBean.getUrl())) {
            // The link follows the text after a space, or stands alone: text "Hi" and url U give
            // "Hi U", and no text gives just U.
            text = text.isEmpty() ? shareBean.getUrl() : text + " " + shareBean.getUrl();
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, shareBean.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, shareBean.getTitle()));
        // Reports completion as soon as the chooser is started, not when a chosen app finishes
        // sharing.
        listener.onComplete(SYSTEM, "0");
    }

    private static Intent sendIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }
}
