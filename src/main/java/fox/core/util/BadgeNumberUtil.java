package fox.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon, for launchers that take it by broadcast.
 */
public class BadgeNumberUtil {

    /**
     * The component is sent as package/launcher-class, so the package must have a launch intent.
     */
    public void setXiaoMiBadge(Context context, String number) {
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        intent.putExtra("android.intent.extra.update_application_component_name",
                context.getPackageName() + "/" + context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        intent.putExtra("android.intent.extra.update_application_message_text", number);
        context.sendBroadcast(intent);
    }
}
