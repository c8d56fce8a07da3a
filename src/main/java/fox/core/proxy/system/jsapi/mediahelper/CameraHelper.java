/*
 * Serves the photo path of the Media module. checkParam vets a CameraParam, then openCamera starts
 * the certificate camera from the top activity on its UI thread, gives it the output file, and
 * rewrites a successful result into a "deviceResult" list that holds the path only if the file
 * exists. compressImage shrinks a saved picture to a size limit. convertResultToJsonObject builds
 * the page's file list, and PickHelper reuses it for picked pictures.
 */
package fox.core.proxy.system.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fox.core.Platform;
import fox.core.proxy.resultfragment.ActivityResult;
import fox.core.proxy.resultfragment.ResultCallBack;
import fox.core.resource.utils.FileOperate;
import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import win.smartown.android.library.certificateCamera.CameraActivity;

/**
 * Photos for the Media module: takes one with the camera, answering the paths under
 * "deviceResult", fits it to the size asked for, and turns paths into the page's answer.
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    private static final int REQUEST_CODE = 101;
    static final String SIZE_ORIGINAL = "original";
    static final String SIZE_COMPRESSED = "compressed";
    private static final int COMPRESSED_QUALITY = 60;

    public static boolean checkIndex(String index) {
        return "1".equals(index) || "2".equals(index);
    }

    /**
     * Package-private so PickHelper checks its size type against the same two values.
     */
    static boolean checkSizeType(String sizeType) {
        return SIZE_ORIGINAL.equals(sizeType) || SIZE_COMPRESSED.equals(sizeType);
    }

    /**
     * All four must hold: format jpg or png, index "1" or "2", a maxSize not below 0 (CameraParam
     * stores -1 when maxSize is not a number), and a known size type.
     */
    public static boolean checkParam(CameraParam param) {
        return ("jpg".equals(param.getFormat()) || "png".equals(param.getFormat()))
                && checkIndex(param.getIndex()) && param.getMaxSize() >= 0 && checkSizeType(param.getSizeType());
    }

    public static void openCamera(final CameraParam param, final ResultCallBack callback) {
        // The camera needs an Activity to start from; if there is none, or it is finishing,
        // onError is called and nothing is launched.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null || activity.isFinishing()) {
            callback.onError(TAG, "no activity to open the camera from");
            return;
        }
        // The path is computed once, before the UI hop, so the camera writes the same file the
        // result check reads; getFilePath makes a new timestamped name for a folder on each call.
        final String path = param.getFilePath();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, CameraActivity.class).putExtra(CameraActivity.EXTRA_OUTPUT, path);
                ActivityResult.with(activity).setOnResultCallBack(new ResultCallBack() {
                    @Override
                    public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                        // Only RESULT_OK is rewritten, and other codes pass the camera's own data
                        // through. An empty list means success was reported but no file was
                        // written.
                        if (resultCode == Activity.RESULT_OK) {
                            ArrayList<String> list = new ArrayList<>();
                            if (new File(path).exists()) {
                                list.add(path);
                            }
                            data = new Intent().putStringArrayListExtra("deviceResult", list);
                        }
                        callback.onActivityResult(tag, requestCode, resultCode, data);
                    }

                    @Override
                    public void onError(String tag, String msg) {
                        callback.onError(tag, msg);
                    }
                }).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /** Writes the picture again, smaller each time, until it takes at most maxSize KB (0: as it is). */
    public static void compressImage(String path, int maxSize, String format) {
        File file = new File(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (maxSize <= 0 || bitmap == null) {
            return;
        }
        try {
            // Each pass scales both sides to 4/5 and rewrites at quality 90, for example 2000x1500
            // to 1600x1200 to 1280x960. It stops once the file is at most maxSize*1024 bytes or
            // the width is 16 or less. The long literal keeps the product from overflowing int.
            while (file.length() > maxSize * 1024L && bitmap.getWidth() > 16) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5, bitmap.getHeight() * 4 / 5, true);
                BitmapUtil.saveBitmap(bitmap, path, 90);
            }
        } catch (IOException e) {
            LogHelper.err(TAG, "compress " + format + " " + path + ": " + e);
        }
    }

    /** {"files": [{"path", "size"}]}; a "compressed" size type writes each picture at a lower quality first. */
    public static JSONObject convertResultToJsonObject(ArrayList<String> list, String sizeType) {
        JSONObject result = new JSONObject();
        try {
            JSONArray files = new JSONArray();
            for (String path : list) {
                // Only "compressed" decodes the file and rewrites it in place at quality 60;
                // "original" just reports it. A file that cannot be decoded is listed unchanged.
                Bitmap bitmap = SIZE_COMPRESSED.equals(sizeType) ? BitmapFactory.decodeFile(path) : null;
                if (bitmap != null) {
                    BitmapUtil.saveBitmap(bitmap, path, COMPRESSED_QUALITY);
                }
                JSONObject file = new JSONObject();
                file.put("path", FileOperate.convert2RelPath(path));
                // Length is read after any rewrite, so it is the size on disk with a "B" suffix,
                // such as "53211B".
                file.put("size", new File(path).length() + "B");
                files.put(file);
            }
            result.put("files", files);
        } catch (JSONException | IOException e) {
            // A failure leaves the loop before "files" is put, so the page gets an empty object.
            LogHelper.err(TAG, "result: " + e);
        }
        return result;
    }
}
