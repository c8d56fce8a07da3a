/*
 * Dispatches application-level actions by case-insensitive name. Opening documents, files, URLs
 * and web pages is delegated straight to ApplicationInfo. dial and capture first request a runtime
 * permission and do their work in the granted callback. getLauncherPram reports how the top
 * activity was launched plus its query parameters, and appFinish exits the app. Unrecognised
 * actions produce no callback. Exceptions thrown directly in call are logged and reported as code
 * "2" with the exception message.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.mini.proxy.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.screenshot.IScreenCallBack;
import fox.core.proxy.screenshot.ScreenShotBackEvent;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.proxy.system.jsapi.ApplicationInfo;
import fox.core.proxy.system.jsapi.DeviceInfo;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.util.AppUtils;
import fox.core.util.JSONUtil;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationNative {
    private static final String OPEN_URL = "openURL";
    private static final String OPEN_DOCUMENT = "openDocument";
    private static final String OPEN_WEB = "openWeb";
    private static final String OPEN_FILE = "openFile";

    private static Logger logger = LoggerFactory.getLogger(ApplicationNative.class);
    /**
     * Log tag for the permission callbacks; it names ApplicationInfo, not this class.
     */
    private final Class TAG = ApplicationInfo.class;

    public void call(final String action, final  String  param,final ICallback callback) {
        LogHelper.info("action", "action==" + action + "===" + param);
        try {
            // Captured as final so the dial permission callback can still use it after call
            // returns.
            final Context context = Platform.getInstance().getContext();
            if (OPEN_DOCUMENT.equalsIgnoreCase(action)) {
                ApplicationInfo.openDocument(param, callback);
            } else if (OPEN_FILE.equalsIgnoreCase(action)) {
                ApplicationInfo.openFile(param, callback);
            } else if (OPEN_URL.equalsIgnoreCase(action)) {
                    ApplicationInfo.openURL(param, callback);
            } else if (OPEN_WEB.equalsIgnoreCase(action)) {
                ApplicationInfo.openWeb(param, callback);
            }else if ("dial".equalsIgnoreCase(action)) {
                PermissionCallback permissionCallback=new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permission) {
                        // The param is checked only after the permission is granted. A null param
                        // yields the must-param-empty code, an empty string yields the param-error
                        // code, and only a non-empty value is dialled.
                        if (param == null) {
                            callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
                        } else if (TextUtils.isEmpty(param)) {
                            callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
                        } else {
                            DeviceInfo.dial(context, param);
                            LogHelper.info(TAG, "dial success ");
                            callback.run(GlobalCode.ApplicationCode.APPLICATIO_DIAL_OK, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_DIAL_OK), "");
                        }
                    }

                    @Override
                    public void onPermissionDeclined(String[] permission) {
                        LogHelper.info(TAG, "没有授权");
                        // A decline is reported with a permission-table code and message rather
                        // than an ApplicationCode.
                        callback.run("52003",
                                GlobalCode.Permission.getMsgByCode("52003"), "");
                    }
                };

                PermissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, ResourseUtil.getStringById(R.string.call_phone),
                        permissionCallback);

            } else if ("capture".equalsIgnoreCase(action)) {
                PermissionCallback permissionCallback=new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permission) {
                        ScreenShotOpt opt = new ScreenShotOpt();
                        try {
                            // Malformed JSON throws JSONException here and is answered below with
                            // the param-error code.
                            JSONObject jsonObject = new JSONObject(param);
                            if (!JSONUtil.hasKeyInJSON("path", jsonObject)) {
                                callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
                                return;
                            }

                            opt.path = jsonObject.getString("path");

                            if (JSONUtil.hasKeyInJSON("isLong", jsonObject)) {
                                opt.isLong = jsonObject.getString("isLong");
                            }

                            if (TextUtils.isEmpty(opt.path)) {
                                callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
                                return;
                            }

                            // A missing or empty isLong defaults to "0". With "0", the four edge
                            // values are read when present; with "1", edge parsing is skipped; any
                            // other value is a param error.
                            if (TextUtils.isEmpty(opt.isLong)) {
                                opt.isLong = "0";
                            }

                            if (TextUtils.equals(opt.isLong, "0")) {
                                // Edges are copied only when all four keys exist; if even one is
                                // missing, opt keeps its own default edges.
                                if (JSONUtil.hasKeyInJSON("bottom", jsonObject) && JSONUtil.hasKeyInJSON("left", jsonObject) && JSONUtil.hasKeyInJSON("right", jsonObject) && JSONUtil.hasKeyInJSON("top", jsonObject)) {
                                    // getInt throws JSONException for a non-numeric edge, which
                                    // turns the whole request into a param error.
                                    opt.bottom = jsonObject.getInt("bottom");
                                    opt.left = jsonObject.getInt("left");
                                    opt.right = jsonObject.getInt("right");
                                    opt.top = jsonObject.getInt("top");
                                }
                            } else if (!TextUtils.equals(opt.isLong, "1")) {
                                callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
                                return;
                            }

                        } catch (JsonSyntaxException | JSONException e) {
                            callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
                            return;
                        }

                        // The subscriber handles one result: it recycles any bitmap still alive
                        // and forwards the event's code and message. It then unregisters itself
                        // from the default EventBus so later screenshot events do not reach it.
                        ApplicationInfo.webScreenShot(new IScreenCallBack() {
                            @Subscribe(threadMode = ThreadMode.MainThread)
                            public void onMessageEvent(final ScreenShotBackEvent event) {
                                LogHelper.info(TAG, " ScreenShotBackEvent :" + event.toString());
                                if (event.bitmap != null && !event.bitmap.isRecycled()) {
                                    event.bitmap.recycle();
                                }
                                callback.run(event.code, event.msg, "");
                                EventBus.getDefault().unregister(this);

                            }
                        }, opt);

                    }

                    @Override
                    public void onPermissionDeclined(String[] permission) {
                        LogHelper.info(TAG, "没有授权");
                        // Storage permission declined; reported with its own permission-table
                        // code.
                        callback.run("52004",
                                GlobalCode.Permission.getMsgByCode("52004"), "");
                    }
                };

                PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ResourseUtil.getStringById(R.string.storage),
                        permissionCallback);

            } else if ("getLauncherPram".equalsIgnoreCase(action)) {
                // Both reads go through the top recorded activity. If it is null, the
                // NullPointerException lands in the outer catch and comes back as code "2".
                String type = LauncherUtil.getLaunchType(Platform.getInstance().getTopRecordActivity().getIntent());
                Uri uri = Platform.getInstance().getTopRecordActivity().getIntent().getData();
                JSONObject params = new JSONObject();
                if (uri != null) {
                    // Query parameters are parsed only for non-network URIs. For a network URL or
                    // an intent without data, arguments stays an empty JSON object.
                    if (!LauncherUtil.isNetworkUrl(uri.toString())) {
                        params = AppUtils.paramRequest(uri.getQuery());
                    }
                }

                JSONObject json = new JSONObject();
                json.put("launcher", type);
                json.put("arguments", params);
                // Unlike the other branches, the data argument here is a JSONObject holding
                // launcher and arguments.
                callback.run("0", "", json);
            }else if("appFinish".equalsIgnoreCase(action)){
               // No callback is sent for this action.
               Platform.getInstance().exitApp();
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            logger.error(msg, e);
            callback.run("2", msg, "");
        }
    }
}
