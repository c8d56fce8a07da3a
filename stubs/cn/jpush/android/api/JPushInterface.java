// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): registration, alias and notifications on the device; deliver() plays the JPush server's part.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String EXTRA_NOTIFICATION_ACTION_EXTRA = "cn.jpush.android.NOTIFICATION_ACTION_EXTRA";
    /** The action of the app's receiver in the manifest; the extras name what happened and carry the message. */
    public static final String ACTION_RECEIVE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_OPENED = "opened";
    public static final String KIND_ALIAS = "alias";
    private static final String CHANNEL = "jpush";
    private static final Set<Integer> shown = new HashSet<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    /** Registers this device (its id comes from the device id and the package) and starts push. */
    public static void init(Context context) {
        // The id is made on the device from a hash of the Android ID and package name, with no
        // server call; the real SDK gets its registration ID from the JPush server after init.
        String id = Integer.toHexString((Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName()).hashCode());
        prefs(context).edit().putString("registration_id", id).putBoolean("running", true).apply();
    }

    /** Empty until init has registered the device. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static boolean isPushStopped(Context context) {
        return !prefs(context).getBoolean("running", false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("running", true).apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        // The result is broadcast at once with error code 0, so alias calls never fail here,
        // unlike the real SDK, which reports the server's answer later.
        broadcast(context, KIND_ALIAS, new JPushMessage(alias, sequence, 0));
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        broadcast(context, KIND_ALIAS, new JPushMessage(null, sequence, 0));
    }

    /**
     * Only ids this process showed through deliver are cleared, since shown lives in static
     * memory; the real SDK clears every notification JPush displayed.
     */
    public static void clearAllNotifications(Context context) {
        for (Integer id : new HashSet<>(shown)) {
            clearNotificationById(context, id);
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        shown.remove(notificationId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /** The server pushes a pass-through message: it goes to the receiver while push runs. */
    public static void deliver(Context context, CustomMessage message) {
        if (!isPushStopped(context)) {
            broadcast(context, KIND_MESSAGE, message);
        }
    }

    /** The server pushes a notification: it is shown, tapping it opens it, and the receiver hears it arrived. */
    public static void deliver(Context context, NotificationMessage message) {
        if (isPushStopped(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        }
        PendingIntent open = PendingIntent.getBroadcast(context, message.notificationId, intent(context, KIND_OPENED, message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(message.notificationId, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.notificationTitle).setContentText(message.notificationContent)
                .setContentIntent(open).setAutoCancel(true).build());
        shown.add(message.notificationId);
        broadcast(context, KIND_ARRIVED, message);
    }

    private static Intent intent(Context context, String kind, Serializable message) {
        return new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra(EXTRA_KIND, kind).putExtra(EXTRA_MESSAGE, message);
    }

    private static void broadcast(Context context, String kind, Serializable message) {
        context.sendBroadcast(intent(context, kind, message));
    }
}
