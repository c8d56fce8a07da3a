/*
 * Checks a server for a newer full app package and, when one is offered, shows an upgrade dialog
 * that either opens an installed market app or downloads the APK, checks it, and hands it to the
 * system installer. startUpgradeCheck sends the request on a worker thread. Its success callback
 * reads the reply and either shows a dialog or falls through to
 * WebResourceUpgradeManager.queryUpgradeInfo. download runs a DownloadTask on the executor and
 * drives progressDialog through posts to the UI thread. The overload taking an int sends a request
 * built from gateway settings and hands the reply to ProtocolUpgradeCallback.
 */
package com.torlario.upgrade.apk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.device.nativeui.dialog.YuAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mini.obnozo_upgrade.R;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.mobile.storage.StorageFactory;
import com.torlario.upgrade.UpgradeManager;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.helper.DownloadTask;
import com.torlario.upgrade.utils.AppVersionInfoUtils;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import fox.core.Platform;
import fox.core.exception.YUExceptionCode;
import fox.core.exception.YUParamsException;
import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.FileUtil;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.StringUtil;
import fox.core.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPackageUpgrade {
    /**
     * Read from the "all_package_upgrade_block" preference in the constructor, defaulting to
     * false; in this class it is only logged.
     */
    private boolean blockUI = false;
    /**
     * Both startUpgradeCheck overloads call cancleUpgrade through this field, so getInstance must
     * have run before either of them is called.
     */
    private static AllPackageUpgrade mInstance;
    /**
     * Replaced at each download start and dismissed on finish or error; every read and write
     * happens inside runOnUIThread.
     */
    private DownloadProgressDialog progressDialog;

    /**
     * Creates the instance under the class lock when the field is null and otherwise returns the
     * stored one.
     */
    public static AllPackageUpgrade getInstance() {
        if (mInstance == null) {
            synchronized (AllPackageUpgrade.class) {
                mInstance = new AllPackageUpgrade();
            }
        }
        return mInstance;
    }

    public AllPackageUpgrade() {
        blockUI = ConfigPreference.getInstance().getBoolean("all_package_upgrade_block", false);
        LogHelper.info(getClass(), " blockUI " + blockUI);
    }

    /**
     * 版本检测
     */
    public void startUpgradeCheck() {
        // Cancels any pending request under the "AllPackageUpgrade" tag before a new check is
        // sent.
        mInstance.cancleUpgrade();

        // The request is built and sent on an executor thread, so callers on the UI thread are not
        // blocked.
        YuExecutors.getInstance().execute(() -> {
            try {
                YUHttpVolleyClient.getInstance().sendHttpRequest(getHttpInputData(), new IBridgeCallback() {
                    @Override
                    public void onSuccess(HttpResultData httpResultData) {
                        String strResult = httpResultData.getData().toString();
                        LogHelper.info("checkUprage", "m_onSuccess=" + new Gson().toJson(httpResultData));
                        // Stays true unless a non-empty update URL is found. While true, the
                        // web-resource check runs afterwards, so web resources are checked only
                        // when no app upgrade is offered or the reply cannot be used.
                        boolean isReleaseAllPackage = true;
                        try {
                            JSONObject jsonObject = JsonHelper.parser(strResult);
                            Object code = jsonObject.get("code");
                            // Only the string "True" passes here: a JSON boolean true is a
                            // Boolean, and Boolean.equals("True") is false.
                            if (code.equals("True")) {
                                JSONObject jsonAllPackObject = JsonHelper.parser(jsonObject.getString("data"));
                                // "consistent" false means the server reports a different version.
                                // The nested "data" value is parsed again as its own JSON string.
                                boolean isInnerVersion = jsonAllPackObject.getBoolean("consistent");
                                if (!isInnerVersion) {
                                    String updateUrl = jsonAllPackObject.getString("updateurl");
                                    if (!TextUtils.isEmpty(updateUrl)) {
                                        isReleaseAllPackage = false;
                                        // Any nonzero "forcedupdates" value forces the upgrade,
                                        // e.g. 1 shows the force dialog and 0 shows the optional
                                        // one.
                                        int flag = jsonAllPackObject.getInt("forcedupdates");
                                        boolean isForceUpdate = flag != 0;
                                        if (isForceUpdate) {
                                            showForceUpgradeDialog(updateUrl);
                                        } else {
                                            showSelectUpgradeDialog(updateUrl);
                                        }
                                    } else {
                                        // A version mismatch with an empty URL shows a data error
                                        // toast; isReleaseAllPackage is still true, so the
                                        // web-resource check still runs.
                                        String errorStr = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_APP_DATA.getErrorCode(),
                                                YUExceptionCode.YU_PACKAGE_UPGRADE_APP_DATA.getMessage());
                                        ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorStr);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing key lands here. The flag keeps its
                            // last value, so the web-resource check runs unless a dialog was
                            // already shown.
                            e.printStackTrace();
                        }
                        if (isReleaseAllPackage) {
                            WebResourceUpgradeManager.queryUpgradeInfo();
                        }
                        String message = httpResultData.getMessage();
                        LogHelper.info(AllPackageUpgrade.class, " onSuccess " + message);
                    }

                    @Override
                    public void onError(HttpResultData httpResultData) {
                        // A failed request shows an error toast, then still continues to the
                        // web-resource check, so that step is not skipped when the server is
                        // unreachable.
                        String message = httpResultData.getMessage();
                        LogHelper.info(AllPackageUpgrade.class, " onError " + message);
                        LogHelper.info("checkUprage", "m_onError=" + httpResultData.getMessage());
                        String errorMessage = StringUtil.errorData(YUExceptionCode.YU_PACKAGE_UPGRADE_APP.getErrorCode(),
                                YUExceptionCode.YU_PACKAGE_UPGRADE_APP.getMessage());
                        ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), errorMessage);
                        WebResourceUpgradeManager.queryUpgradeInfo();
                    }

                    @Override
                    public void onProgress() {

                    }

                });
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }, "AllPackageUpgrade");
    }


    /**
     * 版本检测
     */
    public void startUpgradeCheck(int type) {
        // The argument is not read here. The request comes from getHttpInputData(1), and
        // ProtocolUpgradeCallback receives this instance to act on the reply.
        mInstance.cancleUpgrade();

        YuExecutors.getInstance().execute(() -> {
            try {
                YUHttpVolleyClient.getInstance().sendHttpRequest(getHttpInputData(1), new ProtocolUpgradeCallback(this));
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }, "AllPackageUpgrade");
    }

    /**
     * 获取网络请求的对象
     */
    private HttpInputData getHttpInputData() {
        // The body carries the channel code, the app version name and, when a login is stored, the
        // account name.
        JsonObject jsonMenuData = new JsonObject();
        jsonMenuData.addProperty("client", "6");//渠道
        String versionName = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        jsonMenuData.addProperty("version", versionName);

        try {
            // "loginStatus" holds a JSON string whose "data" field is itself a JSON string holding
            // "username". If any level is empty, accountName is left out. Malformed JSON is caught
            // below, and the request is still built without it.
            String loginStatus = StorageFactory.getInstance().getLocalStorage().get("loginStatus");
            if (!TextUtils.isEmpty(loginStatus)) {
                JSONObject jsonObject = new JSONObject(loginStatus);
                String strData = jsonObject.optString("data");
                if (!TextUtils.isEmpty(strData)) {
                    JSONObject jsonData = new JSONObject(strData);
                    String userName = jsonData.optString("username");
                    if (!TextUtils.isEmpty(userName)) {
                        jsonMenuData.addProperty("accountName", userName);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpInputData inputData = new HttpInputData();
        Map<String, String> header = new HashMap<>();
        // The device id goes in the header rather than the body.
        header.put("deviceNum", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
        inputData.setHeader(header);

        // The URL comes from the "address_upgrade" preference, falling back to the built-in
        // default when the key is unset.
        inputData.setUrl(ConfigPreference.getInstance().getString("address_upgrade", "http://upgrade.service.example/smpayapp/v7/bcoupon/getByClient"));
        inputData.setIsEncrypt("0");
        inputData.setMethod("POST");
        inputData.setParameter(jsonMenuData);
        // This later call leaves the encryption flag at "1", overriding the "0" set above.
        inputData.setIsEncrypt("1");
        inputData.setIsLivingCustom("1");
        LogHelper.info("checkUprage", "m_inputdata=" + new Gson().toJson(inputData));
        return inputData;
    }

    /**
     * 获取网络请求的对象
     */
    private HttpInputData getHttpInputData(int type) {

        // Polls once a second until the gateway address preference is non-empty, refreshing the
        // config before each read. The worker thread stays here for as long as it is empty. An
        // interrupt is caught and polling continues.
        String gatewayAddr = ConfigPreference.getInstance().getString("address_gateway_new", "");

        while (TextUtils.isEmpty(gatewayAddr)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ConfigPreference.getInstance().refresh();
            gatewayAddr = ConfigPreference.getInstance().getString("address_gateway_new", "");
        }

        String appid = ConfigPreference.getInstance().getString("appId_ebank", "");

        // The protocol path is filled in from a string resource with the app id, then appended to
        // the gateway address.
        String protocolurl = ResourseUtil.getStringArgsById(R.string.upgrade_protocol_url, appid);
        String url = gatewayAddr + protocolurl;

        // 拼接appVer
        String versionName = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        String localWebversion = WebResourceUpgradeManager.readLocalVersion();
        // For example, app version "3.2.0" and local web version "15" give appVer "3.2.0-15".
        String appVer = versionName + "-" + localWebversion;
        // The app type defaults to "1" and is sent both in the header and in the body.
        String appType = ConfigPreference.getInstance().getString("app_channel_type_new", "1");

        HashMap<String, String> header = new HashMap<>();
        header.put("appVer", appVer);
        header.put("platform", "android");
        header.put("appId", appid);
        header.put("appType", appType);

        JsonObject jsonObject = new JsonObject();
        try {
            // If the local IP cannot be read, the IOException is logged and ipAddr is left out of
            // the body.
            String ip = NetworkUtil.getLocalIP();
            jsonObject.addProperty("ipAddr", ip);
        } catch (IOException e) {
            e.printStackTrace();
        }
        jsonObject.addProperty("appType", appType);


        HttpInputData inputData = new HttpInputData();
        inputData.setHeader(header);
        inputData.setUrl(url);
        inputData.setIsEncrypt("0");
        inputData.setMethod("POST");
        inputData.setParameter(jsonObject);


        return inputData;
    }


    /**
     * 强制升级提示，只提供现在就升级
     */
    public void showForceUpgradeDialog(final String strurl) {
        // The force dialog has no close button, cannot be cancelled by back or an outside touch,
        // and offers only the positive button. Its click handler does not dismiss it, so it stays
        // on screen while the market opens or the download runs.
        Dialog dialog = new YuAlertDialog.Builder(Platform.getInstance().getBaseContext())
                .setTitle(ResourseUtil.getStringById(R.string.force_upgrade_title))
                .setMessage(ResourseUtil.getStringById(R.string.upgrade_content))
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.upgrade_now, (clickedDialog, which) -> {

                    // A non-null result from isAvilible means a market app is present, and that
                    // same result is passed to launchAppDetail to open this package's page.
                    // Otherwise the APK is downloaded from the given URL.
                    if (AppVersionInfoUtils.isAvilible(Platform.getInstance().getContext()) != null) {//第三方市场
                        AppVersionInfoUtils.launchAppDetail(Platform.getInstance().getContext(), AppUtils.getPackageName(Platform.getInstance().getContext()), AppVersionInfoUtils.isAvilible(Platform.getInstance().getContext()));
                    } else {
                        download(strurl);
                    }

                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 提示升级，并且提供下次再说或现在就升级
     */
    public void showSelectUpgradeDialog(final String strurl) {
        // Choosing "later" dismisses the dialog and moves on to the web-resource check. Choosing
        // "now" dismisses it and goes to the market or the download without running that check.
        Dialog dialog = new YuAlertDialog.Builder(Platform.getInstance().getBaseContext())
                .setTitle(ResourseUtil.getStringById(R.string.force_upgrade_title))
                .setMessage(ResourseUtil.getStringById(R.string.upgrade_content))
                .setNegativeButton(R.string.not_upgrade_now, (clickedDialog, which) -> {
                    clickedDialog.dismiss();
                    WebResourceUpgradeManager.queryUpgradeInfo();
                })
                .setPositiveButton(R.string.upgrade_now, (clickedDialog, which) -> {
                    clickedDialog.dismiss();

                    if (AppVersionInfoUtils.isAvilible(Platform.getInstance().getContext()) != null) {//第三方市场
                        AppVersionInfoUtils.launchAppDetail(Platform.getInstance().getContext(), AppUtils.getPackageName(Platform.getInstance().getContext()), AppVersionInfoUtils.isAvilible(Platform.getInstance().getContext()));
                    } else {
                        download(strurl);
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 下载最新本版应用
     *
     * @param url 应用地址
     */
    private void download(String url) {
        // The APK is always saved to the same path under the external root, so each download
        // overwrites the previous file.
        String apkPath = new File(FileAccessor.getInstance().getLocalExtRoot()).getAbsolutePath() + "/apps/obnozo.apk";
        DownloadTask downloadTask = new DownloadTask(url, Platform.getInstance().getContext(), apkPath, new com.torlario.upgrade.helper.DownloadListener() {
            @Override
            public void onStart(long totalSize) {

                // Integer division truncates, e.g. 5,500,000 bytes logs as 5 MB. The value is only
                // logged.
                long totalMb = totalSize / (1024 * 1024);

                LogHelper.info(AllPackageUpgrade.class, " onstart download apk  totalSize = " + totalSize + " totalMB " + totalMb + "MB");

                // An earlier dialog is dismissed before a new one is made, so a restarted download
                // does not leave two dialogs on screen.
                runOnUIThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dissDialog();
                        progressDialog = null;
                    }
                    progressDialog = new DownloadProgressDialog(totalSize);
                    progressDialog.showProgressUpgradeDialog("");
                });


            }

            @Override
            public void onProgress(final long totalSize, final long currentSize) {

                runOnUIThread(() -> {
                    LogHelper.info(AllPackageUpgrade.class, " onProgress download apk  currentSize = " + currentSize);
                    // Multiplying before dividing keeps the long value exact, e.g. 2,621,440 of
                    // 10,485,760 bytes gives 25.
                    int percent = (int) ((currentSize * 100) / totalSize);

                    if (progressDialog != null) {
                        progressDialog.refreshDownloadInfo(
                                percent,
                                FileUtil.getPrintSize(currentSize) + "/" + FileUtil.getPrintSize(totalSize),
                                "");
                    }

                });


            }

            @Override
            public void onFinish(String localPath) {

                LogHelper.info(AllPackageUpgrade.class, " onFinish download apk");
                // The release flag is cleared as soon as the file arrives, whether or not the
                // check below passes.
                UpgradeManager.clearReleaseFlag();
                // Installation goes ahead only when the downloaded archive has this app's package
                // name and the same signature set as the installed app. Otherwise the file is left
                // in place and only a log line is written.
                if (isSignedLikeThisApp(Platform.getInstance().getContext(), localPath)) {
                    installApp(localPath);
                } else {
                    LogHelper.info(AllPackageUpgrade.class, " downloaded apk does not match the installed package or signature");
                }

                // The progress dialog is dismissed in both outcomes of the signature check.
                runOnUIThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dissDialog();
                    }
                });


            }

            @Override
            public void onError(String errorStr) {
                // A failed download only logs and closes the progress dialog. No toast or retry
                // follows, and a force dialog stays up for another tap.
                LogHelper.info(AllPackageUpgrade.class, " download error with errorStr = " + errorStr);
                runOnUIThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dissDialog();
                    }
                });
            }
        });
        // The download runs on the executor under the name "download"; the listener callbacks
        // above post their UI work back to the main thread.
        YuExecutors.getInstance().execute(() -> downloadTask.startDownload(), "download");

    }

    private void runOnUIThread(Runnable runnable) {
        Platform.getInstance().runOnUiThread(runnable);
    }

    /**
     * Returns false when the archive cannot be parsed, names a different package, either signature
     * array is null or empty, or this package is not found. The arrays are compared as sets, so
     * order does not matter and duplicates collapse.
     */
    private static boolean isSignedLikeThisApp(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0 || installedSigs.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApp(String filePath) {
        //获取安装文档
        Intent intent = new Intent();
        // NEW_TASK allows the installer to start even when the activity stack does not supply a
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Both branches set the same URI and MIME type. Only from Android N on is the read grant
        // added, because there getPathUri returns a content URI that the installer needs
        // permission to read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(getPathUri(Platform.getInstance().getContext(), filePath), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(getPathUri(Platform.getInstance().getContext(), filePath), "application/vnd.android.package-archive");
        }
        LogHelper.info(AllPackageUpgrade.class, " install apkk");
        // The installer is started from the top activity recorded by Platform rather than from the
        // application context.
        Platform.getInstance().getTopRecordActivity().startActivity(intent);
    }


    public static Uri getPathUri(Context mContext, String fileStr) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, AppUtils.getPackageName(mContext) + ".share.fileProvider", new File(fileStr));
        } else {
            uri = Uri.fromFile(new File(fileStr));
        }
        String strUri = uri.toString();
        LogHelper.info(AllPackageUpgrade.class, " getPathUri " + strUri);

        return uri;
    }


    /**
     * Cancels pending HTTP requests tagged "AllPackageUpgrade". Both check methods call it before
     * sending so that an earlier request is dropped.
     */
    public void cancleUpgrade() {
        YUHttpVolleyClient.getInstance().cancelHttpRequest("AllPackageUpgrade");
    }


    public interface UpgradeListener {

        void onFinish(boolean hasUpgrade);
    }

}
