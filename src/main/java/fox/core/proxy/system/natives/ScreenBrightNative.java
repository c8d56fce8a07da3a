/*
 * Handles screen actions: brightness, keeping the screen on, screenshot notifications, and
 * blocking or allowing screenshots through the window's FLAG_SECURE. Only the four-argument call
 * does work; it hands everything to invoke, which reads the top recorded Activity once and
 * switches on the action name. Window changes run through Platform.runOnUiThread, and for
 * brightness and wake lock the reply is sent from inside that Runnable. Exceptions raised on the
 * calling thread become the screen parameter-error code, and the screenshot listener pairs a
 * ScreenShot registration with an event listener added through EventListenerNative.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.proxy.utils.ScreenShot;
import fox.core.util.BrightUtil;
import fox.core.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenBrightNative implements INative {
    private Logger logger = LoggerFactory.getLogger(ScreenBrightNative.class);

    /**
     * Does nothing and sends no reply; all actions are handled by the four-argument overload.
     */
    @Override
    public void call(String actionType, String actionData, ICallback callback) {

    }

    public void call(String actionType, String actionData, String callbackId, ICallback callback) {
        invoke(actionType, actionData, callbackId, callback);
    }

    /**
     * The Activity is fetched before the try block, so an exception from getTopRecordActivity is
     * not turned into an error reply here.
     */
    public void invoke(String actionType, String actionData, String callbackId, final ICallback callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        try {
            if ("setBrightness".equalsIgnoreCase(actionType)) {
                if (TextUtils.isEmpty(actionData)) {
                    String msg = GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS);
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, msg, "");
                    return;
                }

                JSONObject js = JsonHelper.parser(actionData);
                // A missing "value" key gives 0.0F, which is passed straight to
                // setScreenBrightness.
                final float value = JsonHelper.getValueAsFloat(js, "value", 0.0F);
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BrightUtil.setScreenBrightness(activity, value);
                        callback.run("0", "", "");
                    }
                });
            } else if ("getBrightness".equalsIgnoreCase(actionType)) {
                // Brightness is read on the calling thread; only the reply goes through the UI
                // thread, with the value stored under "value" in a JSONObject payload.
                final float bright = BrightUtil.getScreenBrightness(activity);
                final JSONObject obj = new JSONObject();
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.run("0", "", obj.put("value", bright));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if ("setWakelock".equalsIgnoreCase(actionType)) {
                if (TextUtils.isEmpty(actionData)) {
                    String msg = GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS);
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, msg, "");
                    return;
                }
                // Parsing happens inside the Runnable, so a JSONException is caught here and
                // answered from the UI thread instead of by the outer catch.
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject js = JsonHelper.parser(actionData);
                            // An empty object such as "{}" is answered the same way as empty
                            // input.
                            if (js != null && js.length() == 0) {
                                String msg = GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS);
                                callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, msg, "");
                                return;
                            }
                            // keepScreenOn defaults to false, so a non-empty object without that
                            // key calls setWakelock with false.
                            boolean keepScreenOn = JsonHelper.getValueAsBoolean(js, "keepScreenOn", false);
                            BrightUtil.setWakelock(activity, keepScreenOn);
                            callback.run("0", "", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String msg = GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS);
                            callback.run(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS, msg, "");
                        }
                    }
                });
            } else if ("onUserCaptureScreen".equalsIgnoreCase(actionType)) {
                if (TextUtils.isEmpty(actionData)) {
                    String msg = GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS);
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, msg, "");
                    return;
                }
                // When ScreenShot reports a capture, a USER_CAPTURE_SCREEN event is posted; the
                // listener posted with it answers that event's own callback with "0", while the
                // caller hears about it through the listener registered below.
                ScreenShot.getInstance().register(activity.getApplicationContext(), new ScreenShot.CallbackListener() {
                    @Override
                    public void onShot(String path) {
                        YUEventBus.getInstance().postEvent(YUEventType.USER_CAPTURE_SCREEN, new IEventListener() {

                            @Override
                            public void onEventHandler(EventObject eventData, ICallback callback) {
                                callback.run("0", "", "");
                            }
                        });
                    }
                });
                // The listener is registered as non-global under the caller-supplied eventName,
                // keyed by callbackId.
                String eventName = JsonHelper.getValue(JsonHelper.parser(actionData), "eventName", null);
                // EventObject is serialized to a string because EventListenerNative.call takes its
                // parameters as text.
                EventObject event = new EventObject();
                event.setIsGlobel("0");
                event.setEventName(eventName);
                String eventStr = ParseUtil.getParserFactory().getString(event);
                EventListenerNative eventListenerNative = new EventListenerNative();
                try {
                    // Each event delivered here is passed to the caller with code "1" and its
                    // payload, whatever code and message the listener receives.
                    eventListenerNative.call("addEventListener", eventStr, callbackId, new ICallback() {

                        @Override
                        public void run(String code, String msg, Object payload) {
                            callback.run("1", "", payload);
                        }

                    });
                } catch (YUParamsException e) {
                    // A YUParamsException from registration is only printed, and this branch sends
                    // no direct reply; the caller hears only through forwarded events.
                    e.printStackTrace();
                }

            } else if ("offUserCaptureScreen".equalsIgnoreCase(actionType)) {
                if (TextUtils.isEmpty(actionData)) {
                    String msg = GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS);
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, msg, "");
                    return;
                }
                // The lowercase key "callbackid" names the listener to remove, while ScreenShot is
                // unregistered as a whole, not per listener.
                String callBack = JsonHelper.getValue(JsonHelper.parser(actionData), "callbackid", null);
                ScreenShot.getInstance().unregister();
                YUEventBus.getInstance().removeEventListener(callBack);
                callback.run("0", "", "");
            } else if ("forbidScreenshot".equals(actionType)) {
                final Activity topActivity = Platform.getInstance().getTopRecordActivity();
                if (topActivity != null) {
                    Platform.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // FLAG_SECURE keeps the window content out of screenshots; the reply
                            // below is sent at once, before the Runnable has necessarily run.
                            topActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                        }
                    });
                    callback.run("0", "", "");
                } else {
                    callback.run("2", "Activity is null", "");
                }
            } else if ("allowScreenshot".equals(actionType)) {
                final Activity topActivity = Platform.getInstance().getTopRecordActivity();
                if (topActivity != null) {
                    Platform.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing FLAG_SECURE allows screenshots again; like
                            // forbidScreenshot, this action name must match exactly, case
                            // included.
                            topActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }
                    });
                    callback.run("0", "", "");
                } else {
                    callback.run("2", "Activity is null", "");
                }
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            logger.error(msg, e);
            // The exception's own message is only logged; the caller gets the fixed message for
            // the screen parameter-error code.
            String msgReal = GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS);
            callback.run(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS, msgReal, "");
        }

    }

}
