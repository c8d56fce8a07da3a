/*
 * Routes calls coming from the web page to native handler classes chosen by module name, and sends
 * each handler's results back to the page. getInstance lazily creates one shared manager.
 * callNativeModule looks the module name up in classMaps, picks a handler through an if-else chain
 * and passes it the action, the params and an ICallback from getCallback. That callback forwards
 * code, message and payload through the web view bridge under the caller's callback id. Voice
 * requests are batched instead: they go into the shared Platform.voiceList, and a one-second timer
 * sends only the newest entry to VoiceNative.
 */
package fox.core.proxycall;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.bridge.BridgeExecuteJsParam;
import fox.core.exception.YUException;
import fox.core.exception.YUModuleException;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.natives.AliyunNative;
import fox.core.proxy.system.natives.ApplicationNative;
import fox.core.proxy.system.natives.BarCodeNative;
import fox.core.proxy.system.natives.ClipboardNative;
import fox.core.proxy.system.natives.ContactsNative;
import fox.core.proxy.system.natives.CustomerNative;
import fox.core.proxy.system.natives.DeviceFingerPrintNative;
import fox.core.proxy.system.natives.DownloadFileNative;
import fox.core.proxy.system.natives.EventListenerNative;
import fox.core.proxy.system.natives.FaceNative;
import fox.core.proxy.system.natives.FileNative;
import fox.core.proxy.system.natives.FingerNative;
import fox.core.proxy.system.natives.HttpRequestNative;
import fox.core.proxy.system.natives.KeyboardNative;
import fox.core.proxy.system.natives.LocationNative;
import fox.core.proxy.system.natives.MediaNative;
import fox.core.proxy.system.natives.OCRNative;
import fox.core.proxy.system.natives.PasswordKeyboardNative;
import fox.core.proxy.system.natives.PlatformNative;
import fox.core.proxy.system.natives.PushNative;
import fox.core.proxy.system.natives.ScreenBrightNative;
import fox.core.proxy.system.natives.ServiceNotificationNative;
import fox.core.proxy.system.natives.ShareNative;
import fox.core.proxy.system.natives.StorageNative;
import fox.core.proxy.system.natives.SystemInfoNative;
import fox.core.proxy.system.natives.TelephonyNative;
import fox.core.proxy.system.natives.UINative;
import fox.core.proxy.system.natives.UploadFileNative;
import fox.core.proxy.system.natives.VoiceNative;
import fox.core.proxy.system.natives.WebViewNative;
import fox.core.proxy.system.natives.WebankFaceverifyNativie;
import fox.core.proxy.system.natives.ZXBalanceEnquiryNative;
import fox.core.proxy.system.natives.ZipNative;
import fox.core.proxy.system.natives.zxjrNative;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the voice batching fields, so one shared instance from getInstance serves
 * every caller, and each dispatch builds a fresh handler object.
 */
public class YUModuleManager {
    /**
     * Package-private and set only by getInstance; it stays null until the first getInstance call.
     */
    static YUModuleManager mModuleManager;
    /**
     * Each name constant is both a key and its own value in classMaps, and the same constants are
     * compared again in callNativeModule to choose the handler.
     */
    private static final String GALLERY = "Gallery";
    private static final String CAMERA = "Camera";
    private static final String MEDIA = "Media";
    private static final String EVENT_LISTENER_ALL = "EventListener";
    private static final String PUSH = "Push";
    private static final String STORAGE = "Storage";
    private static final String FILE = "File";
    private static final String HTTPREQUEST = "Request";
    private static final String SYSTEMINFO = "SystemInfo";
    private static final String PASTBOARD = "PastBoard";
    private static final String KEYBOARD = "Keyboard";
    private static final String LOCATION = "Location";
    private static final String PLATFORM = "Platform";
    private static final String SCREEN = "Screen";
    private static final String TELEPHONY = "Telephony";
    private static final String ACTIONSHEET = "ActionSheet";
    private static final String LOADING = "Loading";
    private static final String TOAST = "Toast";
    private static final String ZIP = "Zip";
    private static final String BARCODE = "BarCode";
    private static final String APPLICATION = "Application";
    private static final String PASSWORDKEYBOARD = "PasswordKeyboard";
    private static final String SHARE = "Share";
    private static final String OCR = "OCR";
    private static final String FACE = "Face";
    private static final String TOUCHID = "TouchId";
    private static final String DOWNLOAD_FILE = "Downloader";
    private static final String UPLOAD_FILE = "Uploader";
    private static final String CONTACTS = "Contacts";
    private static final String WEBVIEW = "Webview";
    private static final String VOICE = "Voice";
    private static final String ALIYUN = "aliyun";
    public static final String DEVICE_FINGER_PRINT = "deviceFingerprint";
    public static final String WEBANKFACEVRIFY = "webankFaceverify";
    private static final String CUSTOMER = "customer";
    private static final String ZXBalanceEnquiry = "ZXBalanceEnquiry";
    private static final String ZXJR = "zxjr";
    public static final String NOTIFICATION = "ServiceNotification";




    /**
     * True from the voice request that starts the timer until onFinish runs. While it is true,
     * further voice requests only append to Platform.voiceList and do not start a second timer.
     */
    private boolean isStart = false;
    /**
     * The pending voice timer; onFinish sets it back to null once it has fired.
     */
    CountDownTimer countDownTimer;

    /**
     * Maps every accepted module name to itself. A HashMap lookup is exact and case-sensitive, so
     * a name such as "camera" is rejected before any of the equalsIgnoreCase checks below run.
     * Those checks therefore only ever see a value spelled exactly as the constant.
     */
    private static Map<String, String> classMaps = new HashMap<>();
    static {
        classMaps.put(EVENT_LISTENER_ALL, EVENT_LISTENER_ALL);
        classMaps.put(SYSTEMINFO, SYSTEMINFO);
        classMaps.put(FILE, FILE);
        // Has no constant of its own, but routes to the same FileNative branch as "File".
        classMaps.put("FileOperator", "FileOperator");
        classMaps.put(HTTPREQUEST, HTTPREQUEST);
        classMaps.put(MEDIA, MEDIA);
        classMaps.put(CAMERA, CAMERA);
        classMaps.put(GALLERY, GALLERY);
        classMaps.put(PUSH, PUSH);
        classMaps.put(STORAGE, STORAGE);
        classMaps.put(PASTBOARD, PASTBOARD);
        classMaps.put(KEYBOARD, KEYBOARD);
        classMaps.put(LOCATION, LOCATION);
        classMaps.put(PLATFORM, PLATFORM);
        classMaps.put(SCREEN, SCREEN);
        classMaps.put(TELEPHONY, TELEPHONY);
        classMaps.put(ACTIONSHEET, ACTIONSHEET);
        classMaps.put(LOADING, LOADING);
        classMaps.put(TOAST, TOAST);
        classMaps.put(ZIP, ZIP);
        classMaps.put(BARCODE, BARCODE);
        classMaps.put(APPLICATION, APPLICATION);
        classMaps.put(PASSWORDKEYBOARD, PASSWORDKEYBOARD);
        classMaps.put(SHARE, SHARE);
        classMaps.put(OCR, OCR);
        classMaps.put(FACE, FACE);
        classMaps.put(TOUCHID, TOUCHID);
        classMaps.put(DOWNLOAD_FILE, DOWNLOAD_FILE);
        classMaps.put(UPLOAD_FILE, UPLOAD_FILE);
        classMaps.put(CONTACTS, CONTACTS);
        classMaps.put(WEBVIEW, WEBVIEW);
        classMaps.put(VOICE, VOICE);
        classMaps.put(ALIYUN, ALIYUN);
        classMaps.put(WEBANKFACEVRIFY, WEBANKFACEVRIFY);
        classMaps.put(CUSTOMER, CUSTOMER);
        classMaps.put(DEVICE_FINGER_PRINT, DEVICE_FINGER_PRINT);
        classMaps.put(ZXBalanceEnquiry, ZXBalanceEnquiry);
        classMaps.put(ZXJR, ZXJR);
        classMaps.put(NOTIFICATION, NOTIFICATION);

    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both passed the first check from each creating a
     * manager.
     */
    public static YUModuleManager getInstance() {
        if (mModuleManager == null) {
            synchronized (YUModuleManager.class) {
                if (mModuleManager == null) {
                    mModuleManager = new YUModuleManager();
                }
            }
        }
        return mModuleManager;
    }

    /**
     * Dispatches one bridge call. A null or unknown moduleName makes classMaps.get return null,
     * which TextUtils.isEmpty catches, so the method throws YUModuleException with code "2" before
     * any handler is built. Every branch except Voice creates a new handler and calls it directly
     * with a callback bound to callbackId. Results reach the page only through that callback,
     * never through a return value.
     */
    public void callNativeModule(String moduleName, String action, String params, final String callbackId) throws YUException {
        // Logs the module name as received, before the lookup, so rejected names also show up in
        // the log.
        LogHelper.info("tag", moduleName + "----------");
        String className = classMaps.get(moduleName);
        LogHelper.info("publicData==", "publicData===" + className);
        // Treats both a missing map entry and a null module name as an unknown module.
        if (TextUtils.isEmpty(className)) {
            throw new YUModuleException("2", "not found class name.");
        }
        LogHelper.info(YUModuleManager.class, className + "." + action);
        // The EventListener, Keyboard, Location and Screen handlers also receive the raw
        // callbackId alongside the callback; the other handlers get only the callback.
        if (EVENT_LISTENER_ALL.equals(className)) {
            EventListenerNative native_ = new EventListenerNative();
            native_.call(action, params, callbackId, this.getCallback(callbackId));
        } else if (SYSTEMINFO.equalsIgnoreCase(className)) {
            SystemInfoNative native_ = new SystemInfoNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (FILE.equalsIgnoreCase(className) || "FileOperator".equals(className)) {
            FileNative nativeFile = new FileNative();
            nativeFile.call(action, params, this.getCallback(callbackId));
        } else if (HTTPREQUEST.equals(className)) {
            // Obtained through getRequestNative rather than built inline, but that helper still
            // returns a new instance on each call.
            HttpRequestNative nativeRequest = this.getRequestNative();
            nativeRequest.call(action, params, this.getCallback(callbackId));
        } else if (MEDIA.equalsIgnoreCase(className) || CAMERA.equalsIgnoreCase(className) || GALLERY.equalsIgnoreCase(className)) {
            MediaNative nativeMedia = new MediaNative();
            nativeMedia.call(action, params, this.getCallback(callbackId));
        } else if (PUSH.equals(className)) {
            PushNative native_ = new PushNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (STORAGE.equals(className)) {
            StorageNative native_ = new StorageNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (PASTBOARD.equals(className)) {
            ClipboardNative native_ = new ClipboardNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (KEYBOARD.equals(className)) {
            KeyboardNative native_ = new KeyboardNative();
            native_.call(action, params, callbackId, this.getCallback(callbackId));
        } else if (LOCATION.equals(className)) {
            LocationNative native_ = new LocationNative();
            native_.call(action, params, callbackId, this.getCallback(callbackId));
        } else if (PLATFORM.equals(className)) {
            PlatformNative native_ = new PlatformNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (SCREEN.equals(className)) {
            ScreenBrightNative native_ = new ScreenBrightNative();
            native_.call(action, params, callbackId, this.getCallback(callbackId));
        } else if (TELEPHONY.equals(className)) {
            TelephonyNative native_ = new TelephonyNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (ACTIONSHEET.equals(className)) {
            // ActionSheet, Loading and Toast each build their own UINative and pass the action
            // unchanged, so UINative must tell these requests apart by action and params alone.
            UINative native_ = new UINative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (LOADING.equals(className)) {
            UINative native_ = new UINative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (TOAST.equals(className)) {
            UINative native_ = new UINative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (ZIP.equals(className)) {
            ZipNative native_ = new ZipNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (BARCODE.equalsIgnoreCase(className)) {
            BarCodeNative native_ = new BarCodeNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (APPLICATION.equalsIgnoreCase(className)) {
            ApplicationNative native_ = new ApplicationNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (PASSWORDKEYBOARD.equals(className)) {
            PasswordKeyboardNative native_ = new PasswordKeyboardNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (SHARE.equals(className)) {
            ShareNative native_ = new ShareNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (OCR.equals(className)) {
            OCRNative native_ = new OCRNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (FACE.equals(className)) {
            FaceNative native_ = new FaceNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (TOUCHID.equals(className)) {
            FingerNative native_ = new FingerNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (DOWNLOAD_FILE.equalsIgnoreCase(className)) {
            DownloadFileNative native_ = new DownloadFileNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (UPLOAD_FILE.equalsIgnoreCase(className)) {
            UploadFileNative native_ = new UploadFileNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (CONTACTS.equals(className)) {
            ContactsNative native_ = new ContactsNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (WEBVIEW.equals(className)) {
            WebViewNative native_ = new WebViewNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (VOICE.equals(className)) {
            // 这里使用定时的方法，只处理计时结束时最后一条语音参数
            Platform.voiceList.add(params);
            // Gson is used here only to log the queued parameter strings.
            Gson gson = new Gson();
            LogHelper.info("VOICE", "voiceJson=" + gson.toJson(Platform.voiceList));
            // Only the request that finds isStart false starts the timer, and that request's
            // action and callbackId are captured for the whole batch. Example: voice calls with
            // params A, B and C arrive within one second. A starts the timer, B and C only append,
            // and at finish VoiceNative gets C with A's action and A's callbackId.
            if (!isStart) {
                sendCustMsg(action, params, callbackId);
                isStart = true;
            }
        } else if (ALIYUN.equals(className)) {
            AliyunNative native_ = new AliyunNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (CUSTOMER.equals(className)) {
            CustomerNative native_ = new CustomerNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (WEBANKFACEVRIFY.equalsIgnoreCase(className)) {
            WebankFaceverifyNativie native_ = new WebankFaceverifyNativie();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (DEVICE_FINGER_PRINT.equalsIgnoreCase(className)) {
            DeviceFingerPrintNative native_ = new DeviceFingerPrintNative();
            native_.call(action, params, this.getCallback(callbackId));
        } else if (ZXBalanceEnquiry.equals(className)){
            ZXBalanceEnquiryNative native_ =new ZXBalanceEnquiryNative();
            native_.call(action,params,this.getCallback(callbackId));
        }else if (ZXJR.equalsIgnoreCase(className)){
            zxjrNative native_ =new zxjrNative();
            native_.call(action,params,this.getCallback(callbackId));
        } else if(NOTIFICATION.equals(className)){
            ServiceNotificationNative native_ =new ServiceNotificationNative();
            native_.call(action,params,this.getCallback(callbackId));
        }else {
            // Every entry now in classMaps has a branch above, so this is reached only when a name
            // is added to the map without a matching branch.
            throw new YUModuleException("2", "not found method name in class" + moduleName);
        }
    }


    /**
     * Returns a new handler on every call; nothing is cached between requests.
     */
    private HttpRequestNative getRequestNative() {
        return new HttpRequestNative();
    }

    /**
     * Starts a single one-second countdown whose tick interval equals its length, so onTick does
     * no work and all the effect happens in onFinish. action and callbackId are captured from the
     * request that started the batch.
     */
    private void sendCustMsg(final String action, final String params,
                             final String callbackId) throws YUException {
        countDownTimer = new CountDownTimer(1 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) { // 计时过程
            }

            @Override
            public void onFinish() { // 计时完毕时触发
                // Sends only the newest queued params; the clear afterwards drops all earlier
                // entries of the batch without sending them.
                if (Platform.voiceList.size() > 0) {
                    VoiceNative voiceNative = new VoiceNative();
                    String voiceParam = Platform.voiceList.get(Platform.voiceList.size() - 1);
                    try {
                        voiceNative.call(action, voiceParam, getCallback(callbackId));
                    } catch (YUParamsException e) {
                        e.printStackTrace();
                    }
                    Platform.voiceList.clear();
                }
                // Lets the next voice request start a fresh timer and a new batch.
                isStart = false;
                // Stops the countdown, then drops the field's reference so a later sendCustMsg
                // call assigns a new timer.
                this.cancel();
                if (countDownTimer != null) {
                    countDownTimer = null;
                }
            }
        };
        countDownTimer.start();
    }


    /**
     * Builds the callback handed to every handler. It is bound to one callbackId, so each result
     * goes to the page call that made the request. An empty or null msg gets a default from the
     * code: "0" gives "OK", "1" gives "progress", and any other code gives "failed". For example,
     * run("1", "", null) sends code "1", message "progress" and an empty payload string.
     */
    private ICallback getCallback(final String callbackId) {
        return new ICallback() {
            @Override
            public void run(String code, String msg, Object payload) {
                Platform platform =Platform.getInstance();
                if (TextUtils.isEmpty(msg)){
                    if ("0".equals(code)){msg="OK";}
                    else if ("1".equals(code)){msg="progress";}
                    else {msg="failed";}
                }
                // A null payload is sent as an empty string; any other payload is sent as its
                // toString() text, so structured objects must give a usable toString.
                if (payload==null){
                    platform.getWebViewBridge().executeJs(callbackId,new BridgeExecuteJsParam(code,msg,""));
                }else {
                    platform.getWebViewBridge().executeJs(callbackId,new BridgeExecuteJsParam(code,msg,payload.toString()));
                }
            }
        };
    }

    /**
     * Packs an int status, a message and a payload into one JSON string. If the first put sequence
     * throws JSONException, it tries again with status "2" (as a string) and the exception text as
     * the message. Only if that retry also throws does it return null.
     */
    private String transformCallBackString(int code, String msg, Object payload) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", code);
            jsonObject.put("message", msg);
            jsonObject.put("payload", payload);
            return jsonObject.toString();
        } catch (JSONException e) {
            try {
                // The retry keeps the original payload, so a payload that made the first attempt
                // fail can make this one fail too.
                jsonObject.put("status", "2");
                jsonObject.put("message", e.toString());
                jsonObject.put("payload", payload);
                return jsonObject.toString();
            } catch (JSONException retryError) {
                retryError.printStackTrace();
            }
        }
        return null;
    }


}
