/*
 * Shows the notifications the page asks for and keeps a list of them, so they can be listed,
 * removed by id or cleared. notify makes sure the channel exists, gives each message the next id,
 * posts it and records it. cancel and cancelAll drop the records and the system notifications
 * together. The list and the counter are guarded by the instance lock, and getAll returns a copy,
 * so callers never hold the live list.
 */
package fox.core.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mini.proxy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications the page creates on this device (Push createMessage), kept until removed or
 * cleared; a tap opens the app.
 */
public class LocalNotificationManager {
    public static final String CHANNEL_ID = "local_message";
    private static final LocalNotificationManager instance = new LocalNotificationManager();

    private final List<LocalMessage> messages = new ArrayList<>();
    /**
     * Starts at 1 and only grows, even after cancelAll, so an id is not handed out twice while the
     * process lives.
     */
    private int nextId = 1;

    public static LocalNotificationManager getInstance() {
        return instance;
    }

    /** One shown notification, as getAllMessage lists it. */
    public static class LocalMessage {
        public int id;
        public String title;
        public String content;
        public String payload;
    }

    public void createNotificationChannel(Context context) {
        // Channels exist only from Android 8; creating one that already exists updates it, so this
        // can run before every notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager(context).createNotificationChannel(channel);
        }
    }

    /** Shows the notification and returns its id. */
    public synchronized LocalMessage notify(Context context, String title, String content, String payload) {
        createNotificationChannel(context);
        LocalMessage message = new LocalMessage();
        // The same id serves as the system notification id and as the PendingIntent request code,
        // so each notification keeps its own PendingIntent.
        message.id = nextId++;
        message.title = title;
        message.content = content;
        message.payload = payload;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Set only when the app has a launcher activity; FLAG_IMMUTABLE keeps the launch
            // intent from being changed when it is sent.
            builder.setContentIntent(PendingIntent.getActivity(context, message.id, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager(context).notify(message.id, builder.build());
        messages.add(message);
        return message;
    }

    /** Removes a shown notification; false when no notification has that id. */
    public synchronized boolean cancel(Context context, int id) {
        for (LocalMessage message : messages) {
            if (message.id == id) {
                // Returning right after the remove ends the loop, so the list is not iterated
                // again after it changed.
                messages.remove(message);
                manager(context).cancel(id);
                return true;
            }
        }
        return false;
    }

    public synchronized void cancelAll(Context context) {
        messages.clear();
        manager(context).cancelAll();
    }

    public synchronized List<LocalMessage> getAll() {
        return new ArrayList<>(messages);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
