/*
 * Exposes camera, video, gallery and image-file operations to a script bridge, each one reporting
 * back through ICallback.run(code, message, payload), where "0" means success and "2" carries an
 * exception or helper error message. Each public method parses a JSON parameter string and
 * validates it. It then asks PermissionHelper for runtime permissions and starts the real work,
 * such as a helper activity, the certificate camera or a file write, only from the granted branch
 * of a PermissionCallback. Activity results come back through ResultCallBack.onActivityResult and
 * are turned into result codes and JSON payloads. captureImage and startVideoCapture share the
 * instance's mutex, so a capture starts only after obtain succeeds, and each of them releases the
 * mutex in both its result and its error path. Paths that begin with "_" are turned into absolute
 * paths with FileOperate.convert2AbsFullPath before any file is touched.
 */
package fox.core.proxy.system.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.cons.GlobalCode.BridgeCode;
import fox.core.proxy.resultfragment.ResultCallBack;
import fox.core.proxy.system.jsapi.mediahelper.CameraHelper;
import fox.core.proxy.system.jsapi.mediahelper.CameraParam;
import fox.core.proxy.system.jsapi.mediahelper.CropImageHelper;
import fox.core.proxy.system.jsapi.mediahelper.PickHelper;
import fox.core.proxy.system.jsapi.mediahelper.PreviewImageHelper;
import fox.core.proxy.system.jsapi.mediahelper.VideoHelper;
import fox.core.resource.utils.FileOperate;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BitmapUtil;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.Mutex;
import fox.core.util.ResourseUtil;
import fox.core.util.StringResUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import notchtools.geek.com.notchtools.helper.DeviceBrandTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import win.smartown.android.library.certificateCamera.CameraActivity;

public class Media {
    /**
     * Log tag used by the Log.e calls in savePicture2Gallery.
     */
    private static final String TAG = "Media";

    /**
     * pick compares the "pickType" value against this. Only "1" gives single selection; any other
     * value, including the default "multiple", turns multi-select on.
     */
    private static final String SINGLE_CHOICE = "1";

    private Logger logger = LoggerFactory.getLogger(Media.class);

    /**
     * Shared by captureImage and startVideoCapture. Each path that obtains it must release it in
     * both onActivityResult and onError, or later capture requests on this instance are dropped.
     */
    private Mutex mutex = new Mutex();

    /**
     * 验证身份证照片
     * @param param
     * @param callback
     */
    public void vertificationIdentityCard(final Activity activity, final String param, final ICallback callback) {
        // The granted branch runs startOCRProFile. The declined branch reports the OCR
        // recognise-exception code with its own message and an empty payload.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] requestPermissions) {
                startOCRProFile(param, callback, activity);
            }

            @Override
            public void onPermissionDeclined(String[] rejectPermissions) {
                callback.run(GlobalCode.OCR.OCR_EXCEPTION_RECOGNIZE, GlobalCode.OCR.getMsgByCode(GlobalCode.OCR.OCR_EXCEPTION_RECOGNIZE), "");
            }
        };
        // The first array holds the permissions and the second holds the matching display labels,
        // in the same order. The outcome arrives only through permissionCallback.
        PermissionHelper.requestPermissions(
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                new String[]{
                        ResourseUtil.getStringById(R.string.camera),
                        ResourseUtil.getStringById(R.string.storage)
                },
                permissionCallback);
    }

    /**
     * 调用设备能力插件
     *
     * @param listener
     */
    private void startOCRProFile(String param, ICallback listener, Activity activity) {
        // An empty or null param is rejected straight away with the bridge data-exception code,
        // and no camera is opened.
        if (!TextUtils.isEmpty(param)) {
            // direction stays null if parsing throws. Null matches neither "1" nor "2", so a
            // malformed param ends in the data-exception branch below.
            String direction = null;
            try {
                JSONObject params = JsonHelper.parser(param);
                // A missing "direction" key defaults to "0", which is also rejected below. Only
                // "1" and "2" lead to a photo.
                direction = JsonHelper.getValue(params,  "direction", "0");
            } catch (JSONException e) {
                e.printStackTrace();

            }
            /**1：获取CERTIFICATE_FRONT证书正面照
             2：获取CERTIFICATE_ANTI证书反面照*/
            if ("1".equals(direction)) {
                // Direction "1" maps to certificate type 1 and "2" maps to type 2, matching the
                // types documented on takePhoto.
                takePhoto(activity, 1, listener);
            } else if ("2".equals(direction)) {
                takePhoto(activity, 2, listener);

            } else {
                listener.run(BridgeCode.BRIDGE_EXCEPTION_DATA, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_EXCEPTION_DATA), "");
            }
        } else {
            listener.run(BridgeCode.BRIDGE_EXCEPTION_DATA, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_EXCEPTION_DATA), "");
        }

    }

    /***
     *  type
     *  1：获取CERTIFICATE_FRONT证书正面照
     2：获取CERTIFICATE_ANTI证书反面照
     */
    private void takePhoto(Activity activity, int type, ICallback listener) {
        // The caller's listener goes straight to CameraActivity, so the photo result reaches it
        // from there and not through any handling in this class.
        CameraActivity.openCertificateCamera(activity, type, listener);

    }

    /**
     * 直接调用相机进行拍摄照片
     *
     * @param jsonParam
     * @param callback
     * @throws JSONException
     */
    public void captureImage(String jsonParam, final ICallback callback) throws JSONException {
        // A malformed jsonParam throws JSONException here, and it propagates to the caller because
        // the method declares it. No callback is made in that case.
        JSONObject obj = JsonHelper.parser(jsonParam);
        // The second constructor argument is 1 here and 2 in startVideoCapture.
        final CameraParam cameraParam = new CameraParam(obj, 1);
        // Validation runs before the permission prompt, so bad parameters are reported with 53002
        // without the user ever being asked for camera access.
        if (!CameraHelper.checkParam(cameraParam)) {
            callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }

        PermissionCallback permissionCallback = new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] requestPermissions) {
                // When obtain fails, the request is only logged and the method returns. The
                // callback for this call is never invoked.
                if (!mutex.obtain()) {
                    logger.debug(StringResUtil.getResString(R.string.proxy_camera_repeat_call));
                    return;
                } else {
                    logger.debug(StringResUtil.getResString(R.string.proxy_camera_start_call));
                }

                CameraHelper.openCamera(cameraParam, new ResultCallBack() {
                    @Override
                    public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                        // The mutex is released before the result code is examined, so every
                        // outcome below (cancel, success, failure) frees it for the next capture.
                        mutex.release();
                        if (Activity.RESULT_CANCELED == resultCode) {
                            callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                        } else if (Activity.RESULT_OK == resultCode) {
                            // Captured file paths arrive as a string list under "deviceResult". A
                            // null or empty list still counts as success, with an empty payload.
                            ArrayList<String> list = data.getStringArrayListExtra("deviceResult");
                            if (list != null && list.size() > 0) {
                                // Each captured file is passed to compressImage with the caller's
                                // maxSize and format before the result JSON is built from the same
                                // paths and the sizeType option.
                                for (int i = 0; i < list.size(); i++) {
                                    CameraHelper.compressImage(list.get(i), cameraParam.getMaxSize(), cameraParam.getFormat());
                                }
                                callback.run("0",
                                        StringResUtil.getResString(R.string.status_success),
                                        CameraHelper.convertResultToJsonObject(list, cameraParam.getSizeType()));
                            } else {
                                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                            }

                        } else {
                            // Any result code other than cancelled or OK is reported as a capture
                            // failure, 53001.
                            callback.run("53001", StringResUtil.getResString(R.string.proxy_camera_capture_fail), "");
                        }
                    }

                    @Override
                    public void onError(String tag, String msg) {
                        // Helper errors also release the mutex, then forward the helper's message
                        // under code "2".
                        mutex.release();
                        callback.run("2", msg, "");
                    }
                });
            }

            @Override
            public void onPermissionDeclined(String[] rejectPermissions) {
                // This code is sent only when the prompt is declined. It is the same code used by
                // startVideoCapture and getCamera.
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };

        // A single permission with a single label string, unlike the array form used for several
        // permissions.
        PermissionHelper.requestPermissions(new String[]{ Manifest.permission.CAMERA },
                StringResUtil.getResString(R.string.camera), permissionCallback);
    }

    /**
     * 启动视频录制
     *
     * @param jsonParam
     * @param callback
     * @throws JSONException
     */
    public void startVideoCapture(String jsonParam, final ICallback callback) throws JSONException {
        JSONObject obj = JsonHelper.parser(jsonParam);
        // Built with mode 2 and validated by VideoHelper instead of CameraHelper. Otherwise the
        // flow mirrors captureImage.
        final CameraParam cameraParam = new CameraParam(obj, 2);
        if (!VideoHelper.checkParam(cameraParam)) {
            callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }

        PermissionCallback permissionCallback = new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] requestPermissions) {
                // This shares the mutex with captureImage, so a video request made while a photo
                // capture holds the mutex is also dropped silently.
                if (!mutex.obtain()) {
                    logger.debug(StringResUtil.getResString(R.string.proxy_camera_repeat_call));
                    return;
                } else {
                    logger.debug(StringResUtil.getResString(R.string.proxy_camera_start_call));
                }

                VideoHelper.openVideo(cameraParam, new ResultCallBack() {
                    @Override
                    public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                        mutex.release();
                        if (Activity.RESULT_CANCELED == resultCode) {
                            callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                        } else if (Activity.RESULT_OK == resultCode) {
                            // Video returns a single path string under "deviceResult" instead of a
                            // list. An empty string still yields success with an empty payload.
                            String videoFile = data.getStringExtra("deviceResult");
                            if (!TextUtils.isEmpty(videoFile)) {
                                callback.run("0",
                                        StringResUtil.getResString(R.string.status_success),
                                        VideoHelper.convertResultToJsonObject(videoFile));
                            } else {
                                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                            }

                        } else {
                            callback.run("53001", StringResUtil.getResString(R.string.proxy_camera_capture_fail), "");
                        }
                    }

                    @Override
                    public void onError(String tag, String msg) {
                        mutex.release();
                        callback.run("2", msg, "");
                    }
                });
            }

            @Override
            public void onPermissionDeclined(String[] rejectPermissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };

        // Both microphone and camera are requested, with labels in the same order as the
        // permissions.
        PermissionHelper.requestPermissions(new String[]{ Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA },
                new String[]{ StringResUtil.getResString(R.string.record_audio), StringResUtil.getResString(R.string.camera) }, permissionCallback);
    }

    /**
     * 调用系统相册，选择已有照片
     *
     * @param jsonParam
     * @param callback
     * @throws JSONException
     */
    @SuppressWarnings("deprecation")
    public void pick(String jsonParam, final ICallback callback) throws JSONException {
        JSONObject obj = JsonHelper.parser(jsonParam);
        // For example, {"pickType":"1"} gives single selection, while a missing key gives
        // "multiple" and so multi-select.
        final boolean isMultiSelect = !SINGLE_CHOICE.equals(JsonHelper.getValue(obj, "pickType", "multiple"));
        JSONObject op = obj.optJSONObject("options");
        // Options left out or given as an empty string fall back to defaults: maximum "9", filter
        // "image", filename "_doc/gallery/" and PickHelper.DEFAULT_SIZE_TYPE.
        String maxi = JsonHelper.getValue(op, "maximum", "9");
        if (TextUtils.isEmpty(maxi)) {
            maxi = "9";
        }
        // A non-numeric maximum such as "abc" leaves -1. That value goes on to
        // PickHelper.checkParam, which decides whether to accept it.
        int parsedMaximum = -1;
        try {
            parsedMaximum = Integer.valueOf(maxi);
        } catch (NumberFormatException e) {
            parsedMaximum = -1;
        }
        final int maximum = parsedMaximum;
        String filterValue = JsonHelper.getValue(op, "filter", "image");
        if (TextUtils.isEmpty(filterValue)) {
            filterValue = "image";
        }
        final String filter = filterValue;
        String filenameValue = JsonHelper.getValue(op, "filename", "_doc/gallery/");
        String folderPath = filenameValue;
        if (TextUtils.isEmpty(filenameValue)) {
            folderPath = "_doc/gallery/";
        }
        // The default "_doc/gallery/" starts with "_", so it is always turned into an absolute
        // path here. A caller-supplied absolute folder is kept as given.
        if (folderPath.startsWith("_")) {
            folderPath = FileOperate.convert2AbsFullPath(folderPath);
        }

        final String folder = folderPath;
        String sizeTypeValue = JsonHelper.getValue(op, "sizeType", PickHelper.DEFAULT_SIZE_TYPE);
        if (TextUtils.isEmpty(sizeTypeValue)) {
            sizeTypeValue = PickHelper.DEFAULT_SIZE_TYPE;
        }
        final String sizeType = sizeTypeValue;
        // All four option values are checked together, and a rejection uses 65004 rather than the
        // 53002 used by the capture methods.
        if (!PickHelper.checkParam(maximum, filter, folder, sizeType)) {
            callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }

        try {
            PermissionCallback permissionCallback = new PermissionCallback() {

                @Override
                public void onPermissionGranted(String[] requestPermissions) {
                    try {
                        // Here picSelect receives isMultiSelect, maximum and filter. The folder
                        // and sizeType are used only after a selection comes back.
                        PickHelper.picSelect(isMultiSelect, maximum, filter, new ResultCallBack() {

                            @Override
                            public void onError(String tag, String msg) {
                                callback.run("2", msg, "");
                            }

                            @Override
                            public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                                // The branches below cover cancelled and OK results.
                                if (Activity.RESULT_CANCELED == resultCode) {
                                    callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                } else if (Activity.RESULT_OK == resultCode) {
                                    // Selected source paths arrive under "select_result". A null
                                    // or empty selection is reported as a cancel, not as success.
                                    final ArrayList<String> resultStringArray = data.getStringArrayListExtra("select_result");
                                    if (null != resultStringArray && resultStringArray.size() > 0) {
                                        // Copying the chosen files and building the JSON run on a
                                        // pooled executor task labelled "pick". The callback
                                        // therefore fires from that worker thread, after
                                        // onActivityResult has returned.
                                        YuExecutors.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The selected files are copied into the target
                                                // folder, and the callback gets the returned copy
                                                // paths, not the original gallery paths.
                                                ArrayList<String> pathList = PickHelper.copyToSandboxDir(FileOperate.convert2AbsFullPath(folder), resultStringArray);
                                                callback.run("0",
                                                        StringResUtil.getResString(R.string.status_success),
                                                        PickHelper.convertPicSelectorResultToJsonObject(pathList, sizeType));
                                            }
                                        }, "pick");
                                    } else {
                                        callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                    }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // Exceptions thrown while starting the picker are logged and reported with
                        // code "2" and the exception message.
                        logger.error(ex.getMessage(), ex);
                        callback.run("2", ex.getMessage(), "");
                    }
                }

                @Override
                public void onPermissionDeclined(String[] rejectPermissions) {
                    // A denied storage permission uses 52002, the same code cropImage uses when it
                    // is declined.
                    callback.run("52002", StringResUtil.getResString(R.string.proxy_camera_pick_unauthorized), "");
                }
            };

            PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception ex) {
            // Catches failures thrown while building the callback or requesting the permission
            // itself, and reports them with code "2".
            String msg = ex.getMessage();
            logger.error(msg, ex);
            callback.run("2", msg, "");

        }
    }

    /**
     * 预览图片
     *
     * @param jsonParam
     * @param callback
     * @throws JSONException
     */
    public void previewImage(String jsonParam, final ICallback callback) throws JSONException {
        JSONObject obj = JsonHelper.parser(jsonParam);
        // "current" is one-based and defaults to "1". An unparsable value is logged and leaves
        // currentIndex at -1, which checkParam then judges.
        String indexTmp = JsonHelper.getValue(obj, "current", "1");
        if (TextUtils.isEmpty(indexTmp)) {
            indexTmp = "1";
        }
        int currentIndex = -1;
        try {
            currentIndex = Integer.parseInt(indexTmp);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        JSONArray urls = null;
        try {
            // getJSONArray throws when "urls" is missing or is not an array. The exception is
            // logged, urls stays null, and the check below answers 65003.
            urls = obj.getJSONArray("urls");
        } catch (JSONException e) {
            logger.error(e.getMessage(), e);
        }

        if (null == urls || urls.length() < 1) {
            callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
            return;
        }

        ArrayList<String> urlsList = new ArrayList<String>();
        if (null != urls && urls.length() > 0) {
            for (int i = 0; i < urls.length(); i++) {
                // The cast needs each element to be a string. A number inside "urls" would throw
                // ClassCastException, which is not caught in this method.
                String imageName = (String) urls.get(i);
                // Only entries that start with "_" are made absolute. Other URLs pass through
                // unchanged.
                if (null != imageName && imageName.startsWith("_")) {
                    imageName = FileOperate.convert2AbsFullPath(imageName);
                }
                urlsList.add(imageName);
            }
        }

        String indicator = JsonHelper.getValue(obj, "indicator", "default");
        if (TextUtils.isEmpty(indicator)) {
            indicator = "default";
        }

        if (!PreviewImageHelper.checkParam(currentIndex, indicator, urlsList)) {
            callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }

        // Converts the one-based "current" to the zero-based index the helper takes. For example,
        // "current":"2" opens the second URL at index 1.
        PreviewImageHelper.previewImageGo(currentIndex - 1, urlsList, indicator, new ResultCallBack() {
            @Override
            public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                // Every result code other than cancelled is read through the click extras in the
                // else branch.
                if (Activity.RESULT_CANCELED == resultCode) {
                    callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                } else {
                    // Both extras default to -1, so -1 means "no click of that kind".
                    int clickIndex = data.getIntExtra("click_index", -1);
                    int longClickIndex = data.getIntExtra("long_click_index", -1);
                    // Closing the preview without any click is reported as a cancel.
                    if (clickIndex == -1 && longClickIndex == -1) {
                        callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                    } else {
                        JSONObject obj = new JSONObject();
                        try {
                            // A tap takes priority over a long press. The payload is either
                            // {"tapIndex": n} or {"index": n}, never both.
                            if (clickIndex != -1) {
                                obj.put("tapIndex", clickIndex);
                            } else if (longClickIndex != -1) {
                                obj.put("index", longClickIndex);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.run("0", StringResUtil.getResString(R.string.status_success), obj);
                    }
                }
            }

            @Override
            public void onError(String tag, String msg) {
                callback.run("2", msg, "");
            }
        });
    }

    /**
     * 保存图片到相册(保存成功通知)
     *
     * @param imagePath
     */
    private static void savePicture2Gallery(String imagePath, ICallback callback) {
        // Writes the image at imagePath into the public DCIM folder as a JPEG, triggers a media
        // scan and reports the file's name, size and URI. It runs on the UI thread through save.
        if (TextUtils.isEmpty(imagePath)) {
            callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
            return;
        }

        String newFileName = "";
        // Paths starting with "_" are resolved, checked for existence (65001 if absent) and keep
        // their own file name. Any other path is saved as "<current millis>.jpg".
        if (null != imagePath && imagePath.startsWith("_")) {
            imagePath = FileOperate.convert2AbsFullPath(imagePath);
            File sourceFile = new File(imagePath);
            if (!sourceFile.exists()) {
                callback.run("65001", StringResUtil.getResString(R.string.proxy_picture_resource_notexist), "");
                return;
            }
            newFileName = sourceFile.getName();
        } else {
            newFileName = System.currentTimeMillis() + ".jpg";
        }
        try {
            // A path without "_" that does not exist throws FileNotFoundException here. The outer
            // catch reports it as 65002, not as 65001.
            FileInputStream in = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // A file that decodes to no bitmap, for example one that is not an image, is reported
            // as a missing resource, 65001.
            if (bitmap == null) {
                callback.run("65001", StringResUtil.getResString(R.string.proxy_picture_resource_notexist), "");
                return;
            }

            // 首先保存图片
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = "";

                // On devices matching either brand check, the image goes under DCIM/Camera.
                // Otherwise it goes directly under DCIM.
                if (DeviceBrandTools.getInstance().isMiui()) {
                    path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + newFileName;
                } else if (DeviceBrandTools.getInstance().isHuaWei()) {
                    path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + newFileName;
                } else {
                    path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + newFileName;
                }

                File file = new File(path);
                // An existing file with the same name is deleted first, so a second save of the
                // same "_" image replaces the earlier copy.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // The image is always re-encoded as JPEG at quality 100, whatever format the
                    // source file had.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                    e.printStackTrace();
                    return;
                } finally {
                    // The finally block makes sure the stream is closed when compress or flush
                    // throws before the explicit close runs.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The media-scanner broadcast lets the system gallery index the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                Platform.getInstance().getApplicationContext().sendBroadcast(intent);
                try {
                    JSONObject obj = new JSONObject();
                    JSONObject eventJSON = new JSONObject();
                    eventJSON.put("originalFilename", file.getName());
                    eventJSON.put("size", file.length() + "B");
                    eventJSON.put("url", Uri.fromFile(file));
                    obj.put("event", eventJSON);
                    callback.run("0", StringResUtil.getResString(R.string.status_success), obj);
                } catch (Exception ex) {
                    Log.e(TAG, "保存图片报错---" + ex.getMessage());
                    callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                }
            } else {
                callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
            }
        } catch (Exception ex) {
            callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
            Log.e(TAG, "保存图片报错:" + ex.getMessage());
        }
    }

    /**
     * 保存系统相册图片
     *
     * @param imagePath
     * @param callback
     */
    public static void save(final String imagePath, final ICallback callback) {
        // Asks for storage permission and, once it is granted, runs savePicture2Gallery on the UI
        // thread. Denial and setup exceptions both use code "2".
        try {
            PermissionCallback permissionCallback = new PermissionCallback() {

                @Override
                public void onPermissionGranted(String[] requestPermissions) {
                    // The save is posted to the UI thread through Platform, so the callback fires
                    // there and not on the permission callback's thread.
                    Platform.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savePicture2Gallery(imagePath, callback);
                        }
                    });
                }

                @Override
                public void onPermissionDeclined(String[] rejectPermissions) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_storage_need_permision), "");
                }
            };

            PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception ex) {
            callback.run("2", ex.getMessage(), "");
        }
    }

    /**
     * 保存Base64格式的图片
     *
     * @param imageString
     * @param callback
     */
    public static void save64(final String imageString, final ICallback callback) {
        // Same permission and UI-thread flow as save, but the input is a base64 data URI handed to
        // savePicture64Gallery.
        try {
            PermissionCallback permissionCallback = new PermissionCallback() {

                @Override
                public void onPermissionGranted(String[] requestPermissions) {
                    Platform.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savePicture64Gallery(imageString, callback);
                        }
                    });
                }

                @Override
                public void onPermissionDeclined(String[] rejectPermissions) {
                    callback.run("2", StringResUtil.getResString(R.string.proxy_storage_need_permision), "");
                }
            };

            PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception ex) {
            callback.run("2", ex.getMessage(), "");
        }
    }

    /**
     * Decodes a base64 image data URI into a bitmap and writes it to the public DCIM folder with a
     * timestamp file name. It then triggers a media scan and reports the result in the same JSON
     * form as savePicture2Gallery.
     */
    public static void savePicture64Gallery(String imageString, ICallback callback) {
        Platform.getInstance().getContext();

        if (TextUtils.isEmpty(imageString)) {
            callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
            return;
        }

        // Only four prefixes are accepted: png, "*", jpg and jpeg data URIs with ";base64,".
        // Anything else, including plain base64 with no prefix, is rejected with 65001.
        if (!imageString.startsWith("data:image/png;base64,") && !imageString.startsWith("data:image/*;base64,") && !imageString.startsWith("data:image/jpg;base64,") && !imageString.startsWith("data:image/jpeg;base64,")) {
            callback.run("65001", StringResUtil.getResString(R.string.proxy_picture_resource_notexist), "");
            return;
        }
        String ext = ".jpg";
        boolean isPng = false;
        // Only a png data URI gets the ".png" extension and PNG encoding. The "*", jpg and jpeg
        // forms are all saved as ".jpg" JPEG.
        if (imageString.startsWith("data:image/png;")) {
            ext = ".png";
            isPng = true;
        }

        String newFileName = System.currentTimeMillis() + ext;
        // Splits on commas. Index 1 is the base64 payload after the accepted prefix, since the
        // prefix check guarantees the URI has a comma.
        String[] base64Array = imageString.split(",");
        Base64.decode(base64Array[1], Base64.DEFAULT);
        Bitmap bitmap = BitmapUtil.base64ToImage(base64Array[1]);

        // A payload that does not decode to an image is reported as 65001, the same code used for
        // an unsupported prefix.
        if (bitmap == null) {
            callback.run("65001", StringResUtil.getResString(R.string.proxy_picture_resource_notexist), "");
            return;
        }

        // 首先保存图片
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = "";
            // Uses the same brand-dependent DCIM or DCIM/Camera choice as savePicture2Gallery.
            if (DeviceBrandTools.getInstance().isMiui()) {
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + newFileName;
            } else if (DeviceBrandTools.getInstance().isHuaWei()) {
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + newFileName;
            } else {
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + newFileName;
            }
            File file = new File(path);
            // The file name comes from the current millisecond, so a replaced file can only be one
            // written in the same millisecond.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Quality 100 is passed for both formats.
                if (isPng) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                e.printStackTrace();
                return;
            } catch (IOException e) {
                callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                e.printStackTrace();
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            Platform.getInstance().getApplicationContext().sendBroadcast(intent);
            // A JSON failure while building the payload is reported as a save failure, even though
            // the file has already been written and scanned.
            try {
                JSONObject obj = new JSONObject();
                JSONObject eventJSON = new JSONObject();
                eventJSON.put("originalFilename", file.getName());
                eventJSON.put("size", file.length() + "B");
                eventJSON.put("url", Uri.fromFile(file));
                obj.put("event", eventJSON);
                callback.run("0", StringResUtil.getResString(R.string.status_success), obj);
            } catch (Exception ex) {
                callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
            }
        } else {
            callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
        }
    }

    /**
     * 获取相机资源对象
     *
     * @param callback
     */
    public static void getCamera(final String jsonParam, final ICallback callback) {
        // Parsing and validation happen only after camera permission is granted, so a malformed
        // jsonParam is reported with code "2" from inside the callback.
        PermissionCallback permissionCallback = new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] requestPermissions) {
                try {
                    JSONObject obj = JsonHelper.parser(jsonParam);
                    // A missing or empty "index" defaults to "1".
                    String index = JsonHelper.getValue(obj, "index", "");
                    if (TextUtils.isEmpty(index)) {
                        index = "1";
                    }
                    // Any index that checkIndex rejects is answered with 53002 before a
                    // MediaCameraManager is created.
                    if (!CameraHelper.checkIndex(index)) {
                        callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
                        return;
                    }

                    // Falls back to 1 if the checked string still fails integer parsing.
                    int cameraIndex = 1;
                    try {
                        cameraIndex = Integer.parseInt(index);
                    } catch (NumberFormatException e) {
                    }

                    MediaCameraManager mediaCameraManager = new MediaCameraManager(cameraIndex);
                    JSONObject result = new JSONObject();
                    // The payload is {"Camera": ...} holding the value from getJsCamera on a new
                    // MediaCameraManager for that index.
                    result.put("Camera", mediaCameraManager.getJsCamera());
                    callback.run("0", StringResUtil.getResString(R.string.status_success), result);
                } catch (JSONException e) {
                    callback.run("2", e.getMessage(), "");
                }
            }

            @Override
            public void onPermissionDeclined(String[] rejectPermissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };

        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA },
                StringResUtil.getResString(R.string.camera), permissionCallback);
    }

    /**
     * 裁剪图片获取
     * @param jsonParam
     * @param callback
     * @throws JSONException
     */
    public static void cropImage(String jsonParam, final ICallback callback) throws JSONException {
        // The crop type comes from "type", which must be "0" or "1". A missing key means "0". An
        // empty jsonParam uses CropImageHelper.CROP_TYPE_GALLERY without parsing.
        final int finalCropType;
        if (!TextUtils.isEmpty(jsonParam)) {
            JSONObject obj = JsonHelper.parser(jsonParam);
            String type = JsonHelper.getValue(obj, "type", "0");
            // Any other type string, for example "2", gets 65004 before any permission prompt.
            if (!("0".equals(type) || "1".equals(type))) {
                callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
                return;
            }

            finalCropType = Integer.parseInt(type);
        } else {
            finalCropType = CropImageHelper.CROP_TYPE_GALLERY;
        }

        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] requestPermissions) {
                try {
                    CropImageHelper.crop(finalCropType, new ResultCallBack() {
                        @Override
                        public void onActivityResult(String fragmentID, int requestCode, int resultCode, Intent data) {
                            LogHelper.info("cropImage", 0+"");
                            if (Activity.RESULT_CANCELED == resultCode) {
                                callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                            } else if (Activity.RESULT_OK == resultCode) {
                                // The cropped file's path comes back under "cropPath".
                                String path = data.getStringExtra("cropPath");
                                // An empty string replaces a null path because the File
                                // constructor throws NullPointerException on null.
                                File file = new File(TextUtils.isEmpty(path) ? "" : path);
                                // A missing path or a file that does not exist is reported as a
                                // cancel, not as an error.
                                if (TextUtils.isEmpty(path) || !file.exists()) {
                                    callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                } else {
                                    JSONObject obj = new JSONObject();
                                    try {
                                        // The payload holds the path converted back to relative
                                        // form by FileOperate.convert2RelPath, plus the size as
                                        // "<bytes>B".
                                        obj.put("path", FileOperate.convert2RelPath(path));
                                        obj.put("size", file.length() + "B");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.run("0", StringResUtil.getResString(R.string.status_success), obj);
                                }
                            }
                        }

                        @Override
                        public void onError(String fragmentID, String message) {
                            callback.run("2", message, "");
                        }
                    });
                } catch (Exception e) {
                    callback.run("2", e.getMessage(), "");
                }
            }

            @Override
            public void onPermissionDeclined(String[] rejectPermissions) {
                callback.run("52002", StringResUtil.getResString(R.string.proxy_camera_pick_unauthorized), "");
            }
        };

        // Both storage and camera are requested, with labels in the same order, whatever crop type
        // was chosen.
        PermissionHelper.requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA }, new String[]{
                        StringResUtil.getResString(R.string.storage),
                        StringResUtil.getResString(R.string.camera) },
                        permissionCallback);
    }

    /**
     * 根据资源管理器的路径获取base64编码
     * @param imagePath
     * @param callback
     */
    public static void imageBase64(String imagePath, ICallback callback) {
        // Reads an image file and returns it as {"imageBase64": ...}. Only JSONException is
        // caught, so other exceptions from BitmapUtil propagate to the caller.
        try {
            if (TextUtils.isEmpty(imagePath)) {
                callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
                return;
            }
            // Paths starting with "_" are resolved to absolute paths first. Absolute paths are
            // used as given.
            if (imagePath.startsWith("_")) {
                imagePath = FileOperate.convert2AbsFullPath(imagePath);
            }
            File sourceFile = new File(imagePath);
            // A file that does not exist gets the parameter-error code 53002, unlike the save
            // methods, which use 65001 for that case.
            if (!sourceFile.exists()) {
                callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
                return;
            }
            // The encoding is done by BitmapUtil.imageToBase64 from the resolved path and is
            // placed unchanged into the result object.
            String base64 = BitmapUtil.imageToBase64(imagePath);
            JSONObject object = new JSONObject();
            object.put("imageBase64", base64);
            callback.run("0", StringResUtil.getResString(R.string.status_success), object);
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        }

    }
}
