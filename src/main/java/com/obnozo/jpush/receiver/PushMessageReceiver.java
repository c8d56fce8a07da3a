/*
 * Receives JPush SDK callbacks and forwards push payloads to the app's YUEventBus. For custom
 * messages, arrived notifications and opened notifications, it posts a PUSH_MESSAGE event. That
 * event's handler builds a MessageObject (body, title, id, extras parsed to JSON, type "receive"
 * or "click") and passes it as a JSON string to the callback with the PUSH_EVENT_CALLBACK code.
 * Custom messages and arrived notifications also record a "cid-receive" tracking event carrying
 * the registration ID, which runs on a background executor and waits for an app ID in
 * ConfigPreference. Tag, alias and mobile-number results go to TagAliasOperatorHelper before the
 * superclass; the remaining callbacks only log.
 */
package com.obnozo.jpush.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.JsonObject;
import com.obnozo.jpush.TagAliasOperatorHelper;
import com.obnozo.jpush.bean.MessageObject;
import com.obnozo.trace.EventTrack;

import de.greenrobot.event.EventBus;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BadgeNumberUtil;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;

public class PushMessageReceiver extends JPushMessageReceiver {


    private static final String TAG = "devlog-PushMessageReceiver";


    /**
     * 所有透传消息会调这个方法
     *
     * @param context       应用上下文
     * @param customMessage 自定义消息实体
     */
    @Override
    public void onMessage(Context context, final CustomMessage customMessage) {
        LogHelper.info(TAG, "[onMessage] " + customMessage);

        // Tracking happens on every custom message, before the event is posted; the registration
        // ID is read fresh from JPush each time.
        eventPushCidReceive(JPushInterface.getRegistrationID(context));
        // The handler runs when the bus dispatches the event, so it reads customMessage through
        // the final parameter captured by the anonymous class.
        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject event, ICallback callback) {
                MessageObject messageObject = new MessageObject();
                //保存数据
                messageObject.body = customMessage.message;
                // Extras are parsed only when non-empty; otherwise messageData stays null.
                if (!TextUtils.isEmpty(customMessage.extra)) {
                    messageObject.messageData = GsonHelper.toJsonObject(customMessage.extra, JsonObject.class);
                }
                messageObject.title = customMessage.title;

                // 透传固定类型
                messageObject.messageType = "receive";
                messageObject.messageId = customMessage.messageId;

                //调用JS 推送事件
                callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK),
                        GsonHelper.toJsonString(messageObject));

            }
        });

    }

    /**
     * 此方法是用户点击通知栏消息回调
     *
     * @param context 上下文
     * @param message 通知实体
     */
    @Override
    public void onNotifyMessageOpened(Context context, final NotificationMessage message) {
        LogHelper.info(TAG, "[onNotifyMessageOpened] " + message);

        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject event, ICallback callback) {
                MessageObject messageObject = new MessageObject();
                //保存数据
                messageObject.body = message.notificationContent;
                if (!TextUtils.isEmpty(message.notificationExtras)) {
                    messageObject.messageData = GsonHelper.toJsonObject(message.notificationExtras, JsonObject.class);
                }

                messageObject.title = message.notificationTitle;

                // 透传固定类型
                messageObject.messageType = "click";
                messageObject.messageId = message.msgId;
                callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK),
                        GsonHelper.toJsonString(messageObject));

            }
        });

        // Separately from the YUEventBus event, the plain string "click" is posted on the default
        // greenrobot EventBus, reaching subscribers that listen for String events.
        EventBus.getDefault().post("click");
    }

    /**
     * 此方法是用户点击通知栏按钮的回调，仅记录日志
     *
     * @param context 上下文
     * @param intent  携带按钮 extras 的 intent
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogHelper.info(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        String nActionExtra = intent.getExtras().getString(JPushInterface.EXTRA_NOTIFICATION_ACTION_EXTRA);

        //根据不同 Action 携带的 extras 来区分不同的按钮
        if (nActionExtra == null) {
            LogHelper.info(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // The action extra identifies which notification button was pressed; every branch only
        // logs.
        if (nActionExtra.equals("my_extra1")) {
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogHelper.info(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }

    }


    @Override
    public void onNotifyMessageArrived(Context context, final NotificationMessage message) {
        LogHelper.info(TAG, "[onNotifyMessageArrived] " + message);
        //处理小米的通知消息
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeNumberUtil numberUtil = new BadgeNumberUtil();
            numberUtil.setXiaoMiBadge(context, "2");
        }

        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject event, ICallback callback) {
                MessageObject messageObject = new MessageObject();
                //保存数据
                messageObject.body = message.notificationContent;
                if (!TextUtils.isEmpty(message.notificationExtras)) {
                    messageObject.messageData = GsonHelper.toJsonObject(message.notificationExtras, JsonObject.class);
                }
                messageObject.title = message.notificationTitle;

                // 透传固定类型
                messageObject.messageType = "receive";
                messageObject.messageId = message.msgId;

                //调用JS 推送事件
                callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK),
                        GsonHelper.toJsonString(messageObject));

            }
        });

        // Here tracking runs after the event is posted, the reverse of the order in onMessage.
        eventPushCidReceive(JPushInterface.getRegistrationID(context));
    }

    /**
     * 此方法是通知栏消息清除回调
     *
     * @param context 上下文
     * @param message 清除通知的实体
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogHelper.info(TAG, "[onNotifyMessageDismiss] " + message);

    }

    /**
     * 注册回调，返回注册ID
     *
     * @param context        上下文
     * @param registrationId 注册ID
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        LogHelper.info(TAG, "[onRegister] " + registrationId);
    }

    /**
     * 服务器连接状态回调
     *
     * @param context   上下文
     * @param connected 连接状态
     */
    @Override
    public void onConnected(Context context, boolean connected) {
        LogHelper.info(TAG, "[onConnected] " + connected);
    }

    /**
     * 命令结果返回
     *
     * @param context    上下文
     * @param cmdMessage 命令描述实体
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogHelper.info(TAG, "[onCommandResult] " + cmdMessage);
    }


    //   ==================    与自定义tag alias相关回调  ================

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The helper handles the result first, then the superclass sees the same message; the
        // three methods below follow the same order.
        TagAliasOperatorHelper.Companion.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.Companion.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.Companion.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        TagAliasOperatorHelper.Companion.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }





    // 通知设置检查回调
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        LogHelper.info(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }


    private void eventPushCidReceive(String cid) {
        LogHelper.info(TAG," 收到推送token打点-eventPushCidReceive()" + "--cid="+cid);
        Context context  = Platform.getInstance().getApplicationContext();
        // The payload built here has the shape
        // {"eventId":"cid-receive","properties":{"ostype":"Android","deviceId":…,"clintId":cid,"appId":…}}.
        // properties is attached before it is filled, and Gson's JsonObject keeps the reference,
        // so later additions, including appId, appear in eventJson.
        JsonObject eventJson = new JsonObject();
        eventJson.addProperty("eventId", "cid-receive");
        JsonObject properties = new JsonObject();
        eventJson.add("properties", properties);
        properties.addProperty("ostype", "Android");
        String deviceId = DeviceIdGenerator.readDeviceId(context);
        properties.addProperty("deviceId", deviceId);
        properties.addProperty("clintId", cid);
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The loop polls the preference once a second with no upper bound, so the executor
                // task stays alive until an app ID is stored.
                String appId = ConfigPreference.getInstance().getString(
                        "appId_ebank", "");
                // 等待获取到APPID后再进行打点
                while (TextUtils.isEmpty(appId)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // Interruption restores the thread's interrupt flag and returns, so the
                        // event is never tracked.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    appId = ConfigPreference.getInstance().getString(
                            "appId_ebank", "");
                }
                // appId is added only after the loop exits, so any tracked event carries a
                // non-empty app ID.
                properties.addProperty("appId", appId);
                EventTrack.track(eventJson.toString(), true);
            }
        }, "eventJPushCidReceive");
    }



    private void processCustomMessage(Context context, CustomMessage msg) {
    }

}
