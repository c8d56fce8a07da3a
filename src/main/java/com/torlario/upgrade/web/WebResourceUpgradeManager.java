/*
 * Upgrades the H5 package in two phases, linked through the RELEASE_VERSION preference.
 * queryUpgradeInfo posts the local H5 and app versions to the gateway. An inconsistent answer
 * starts a background download; the download is checked by MD5 and unzipped into a staging
 * directory, and the new version is recorded as waiting. useNewVersionIfNeed then swaps the staged
 * directory in for www, saves it as the current H5 version and clears the flag. Request and
 * package failures reach the user as long toasts on the UI thread.
 */
package com.torlario.upgrade.web;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;
import com.torlario.upgrade.UpgradeManager;
import com.torlario.upgrade.helper.DownloadListener;
import com.torlario.upgrade.helper.DownloadTask;

import fox.core.Platform;
import fox.core.exception.YUExceptionCode;
import fox.core.exception.YUParamsException;
import fox.core.preference.ConfigPreference;
import fox.core.resource.utils.BaseInfo;
import fox.core.security.sign.MD5Util;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.FileUtil;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.StringUtil;
import fox.core.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * The H5 resource package (www): asks the gateway for a newer version, downloads and checks it and
 * stages it; the next start releases it into www and records its version.
 */
public class WebResourceUpgradeManager {
    /**
     * The suffix is appended to the gateway address with no separator, so the configured address
     * has to end with its own slash.
     */
    private static final String VERSION_URL_SUFFIX = "upgrade/h5/version";

    public static String readLocalVersion() {
        return AppUtils.readLocalVersion(Platform.getInstance().getApplicationContext());
    }

    /**
     * Staging lives under the filesystem root, outside www, so unpacking never touches the pages
     * in use.
     */
    private static File stagingDir() {
        return new File(BaseInfo.sBaseFsRootPath, "upgrade/www");
    }

    /** Releases a staged package into www. */
    public static void useNewVersionIfNeed() {
        // Empty when nothing is waiting; clearReleaseFlag also sets it to "".
        String version = (String) PreferencesUtil.getInstance().getParam(UpgradeManager.RELEASE_VERSION, "");
        File staged = stagingDir();
        // Both a recorded version and the staging directory are needed; a version without its
        // directory returns early and leaves the flag set.
        if (TextUtils.isEmpty(version) || !staged.isDirectory()) {
            return;
        }
        File www = new File(BaseInfo.sWwwPath);
        // www is deleted first because renameTo onto an existing non-empty directory fails.
        FileUtil.deleteAll(www);
        // The H5 version is recorded only when the move succeeds.
        if (staged.renameTo(www)) {
            PreferencesUtil.getInstance().saveParam(AppUtils.H5_VERSION, version);
            LogHelper.info(WebResourceUpgradeManager.class, "H5 resources now at " + version);
        }
        // The flag is cleared whether or not the move worked, so each staged release is tried at
        // most once.
        UpgradeManager.clearReleaseFlag();
    }

    public static void queryUpgradeInfo() {
        String gateway = ConfigPreference.getInstance().getString("address_gateway_new", "");
        JsonObject parameter = new JsonObject();
        parameter.addProperty("version", readLocalVersion());
        parameter.addProperty("appVersion", AppUtils.getVersionName(Platform.getInstance().getApplicationContext()));
        HttpInputData<JsonObject> inputData = new HttpInputData<>();
        inputData.setUrl(gateway + VERSION_URL_SUFFIX);
        inputData.setMethod("POST");
        inputData.setParameter(parameter);
        try {
            YUHttpVolleyClient.getInstance().sendHttpRequest(inputData, new IBridgeCallback() {
                @Override
                public void onSuccess(HttpResultData resultData) {
                    try {
                        JSONObject answer = new JSONObject(resultData.getData().toString());
                        // code must be exactly the string "True": a boolean true reads as "true"
                        // through optString and counts as a failure.
                        if (!"True".equals(answer.optString("code"))) {
                            fail(YUExceptionCode.YU_PACKAGE_UPGRADE_H5);
                            return;
                        }
                        JSONObject data = answer.getJSONObject("data");
                        // A consistent answer means the local version is current, so nothing
                        // happens and no toast is shown.
                        if (!data.getBoolean("consistent")) {
                            // A missing version, updateurl or md5 throws JSONException and shows
                            // the data error.
                            download(data.getString("version"), data.getString("updateurl"), data.getString("md5"));
                        }
                    } catch (JSONException e) {
                        fail(YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA);
                    }
                }

                @Override
                public void onError(HttpResultData resultData) {
                    fail(YUExceptionCode.YU_PACKAGE_UPGRADE_H5);
                }

                @Override
                public void onProgress() {
                }
            });
        } catch (YUParamsException e) {
            // A YUParamsException from sendHttpRequest gets the same toast as a failed request.
            fail(YUExceptionCode.YU_PACKAGE_UPGRADE_H5);
        }
    }

    private static void download(String version, String url, String md5) {
        // The path is fixed, so each download overwrites the last one; the zip is deleted once
        // onFinish has handled it.
        String zipPath = new File(BaseInfo.sBaseFsRootPath, "upgrade/www.zip").getAbsolutePath();
        DownloadTask task = new DownloadTask(url, Platform.getInstance().getApplicationContext(), zipPath, new DownloadListener() {
            @Override
            public void onStart(long totalSize) {
            }

            @Override
            public void onProgress(long totalSize, long currentSize) {
            }

            @Override
            public void onFinish(String localPath) {
                File zip = new File(localPath);
                try {
                    // The whole zip is read into memory to hash it, and case is ignored when
                    // comparing the gateway's md5 with the digest.
                    if (!md5.equalsIgnoreCase(MD5Util.digestMD5(FileUtil.read(zip)))) {
                        fail(YUExceptionCode.YU_PACKAGE_UPGRADE_H5_MD5);
                        return;
                    }
                    // Empties the staging directory first so that files of an older staged package
                    // do not mix with the new ones.
                    FileUtil.deleteAll(stagingDir());
                    FileUtil.unzip(zip, stagingDir());
                    // Recorded only after the unzip completes without an exception.
                    PreferencesUtil.getInstance().saveParam(UpgradeManager.RELEASE_VERSION, version);
                } catch (IOException | NoSuchAlgorithmException e) {
                    LogHelper.err(WebResourceUpgradeManager.class, "H5 package unusable: " + e);
                    fail(YUExceptionCode.YU_PACKAGE_UPGRADE_H5_DATA);
                } finally {
                    // Runs on every path, including the MD5 mismatch, so the zip never stays on
                    // disk after onFinish.
                    zip.delete();
                }
            }

            @Override
            public void onError(String errorStr) {
                // Download errors are only logged, unlike the other failures, so the user sees no
                // toast.
                LogHelper.err(WebResourceUpgradeManager.class, "H5 package download failed: " + errorStr);
            }
        });
        // startDownload blocks, so it runs on the pool under the name h5download, and the listener
        // above is called on that thread.
        YuExecutors.getInstance().execute(task::startDownload, "h5download");
    }

    private static void fail(YUExceptionCode code) {
        String message = StringUtil.errorData(code.getErrorCode(), code.getMessage());
        // fail is also called from the download thread, so the toast is posted to the UI thread.
        Platform.getInstance().runOnUiThread(() -> ToastUtil.showLongToast(Platform.getInstance().getApplicationBaseContext(), message));
    }

}
