package fox.core.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import fox.core.R;

/**
 * 本地通知管理：通知渠道
 */
public class LocalNotificationManager {
    public static final String CHANNEL_ID = "fox_local_notification";
    private static final LocalNotificationManager instance = new LocalNotificationManager();

    public static LocalNotificationManager getInstance() {
        return instance;
    }

    /**
     * Android 8.0 起通知必须属于一个渠道
     */
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.local_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }
}
