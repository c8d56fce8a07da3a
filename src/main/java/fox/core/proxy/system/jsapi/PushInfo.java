package fox.core.proxy.system.jsapi;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.mini.proxy.R;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.push.bean.ResultBean;
import fox.core.push.bussiness.INotificationCallBack;
import fox.core.push.notification.LocalNotificationManager;
import fox.core.util.GsonHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Push module's work: this device's push id and alias (JPush) and the notifications the page
 * creates itself.
 */
public class PushInfo {
    public static final String AUTO_NOTIFICATION = "push_auto_notification";
    /**
     * Every alias request carries its own sequence number, starting at 1.
     */
    private static int sequence = 0;

    /** Removes every notification of the app, pushed or created. */
    public static String clean(Context context) {
        JPushInterface.clearAllNotifications(context);
        LocalNotificationManager.getInstance().cancelAll(context);
        return new ResultBean(true, "").toString();
    }

    /** Shows {"title", "content", "payload"} as a notification; the page gets it with its id. */
    public static void createMessage(Context context, String data, INotificationCallBack callBack) {
        String code = GlobalCode.Push.PUSH_EXCEPTION_PARAMS;
        try {
            JSONObject json = new JSONObject(data);
            String content = json.optString("content");
            // optString answers "" for a missing key, so absent content and empty content are both
            // parameter errors.
            if (TextUtils.isEmpty(content)) {
                callBack.onFaild(code, GlobalCode.Push.getMsgByCode(code), "");
                return;
            }
            LocalNotificationManager.LocalMessage message = LocalNotificationManager.getInstance()
                    .notify(context, json.optString("title"), content, json.optString("payload"));
            // The page receives the created message as JSON, its id included.
            callBack.onSuccess("0", "OK", GsonHelper.toJsonString(message));
        } catch (JSONException e) {
            // Text that is not JSON gets the same parameter error as missing content.
            callBack.onFaild(code, GlobalCode.Push.getMsgByCode(code), "");
        }
    }

    public static Map<String, String> getClientInfo(Context context) {
        // A one-entry map that cannot be changed.
        return Collections.singletonMap("clientid", JPushInterface.getRegistrationID(context));
    }

    /** {"autoNotification": true|false}: whether pushed messages show in the notification bar. */
    public static void setAutoNotification(Context context, String data) throws JSONException {
        // getBoolean throws when the key is missing or not a boolean, and the stored setting then
        // stays as it was.
        PreferencesUtil.getInstance().saveParam(AUTO_NOTIFICATION, new JSONObject(data).getBoolean("autoNotification"));
    }

    /** Removes the created notification with this id. */
    public static void remove(Context context, String data) throws Exception {
        // An id that is not a number throws NumberFormatException. An unknown id throws the
        // no-notification message.
        if (!LocalNotificationManager.getInstance().cancel(context, Integer.parseInt(data))) {
            throw new Exception(ResourseUtil.getStringById(R.string.push_exception_no_notification));
        }
    }

    public static String getAllMessage() {
        return GsonHelper.toJsonString(LocalNotificationManager.getInstance().getAll());
    }

    /** {"alias": name}: pushes can then be sent to this device by that name. */
    public static void setAlias(String data) throws Exception {
        String alias = new JSONObject(data).getString("alias");
        // getString already throws on a missing key; this refuses an alias that is present but
        // empty.
        if (TextUtils.isEmpty(alias)) {
            throw new IllegalArgumentException("alias is empty");
        }
        JPushInterface.setAlias(Platform.getInstance().getApplicationContext(), ++sequence, alias);
    }

    public static void delAlias() {
        JPushInterface.deleteAlias(Platform.getInstance().getApplicationContext(), ++sequence);
    }
}
