/*
 * Drives selection through the system content picker. checkParam vets the page's options, and
 * picSelect opens ACTION_GET_CONTENT from the top activity on its UI thread. picSelect turns the
 * reply into a "select_result" list of URI strings, capped at maximum. copyToSandboxDir copies
 * such a list into a folder through copy, which VideoHelper also uses.
 * convertPicSelectorResultToJsonObject describes the copies in CameraHelper's JSON shape.
 */
package fox.core.proxy.system.jsapi.mediahelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.proxy.resultfragment.ActivityResult;
import fox.core.proxy.resultfragment.ResultCallBack;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Picks pictures or videos with the system's picker for the Media module, answering their
 * addresses under "select_result", and copies them into the app's own folder.
 */
public class PickHelper {
    private static final String TAG = "PickHelper";
    /**
     * Shares CameraHelper's "original", so CameraParam and picking default to the same size type.
     */
    public static final String DEFAULT_SIZE_TYPE = CameraHelper.SIZE_ORIGINAL;
    private static final int REQUEST_CODE = 102;

    /**
     * maximum must be at least 1, and the filter "none" means no type restriction.
     */
    public static boolean checkParam(int maximum, String filter, String filename, String sizeType) {
        return maximum > 0 && ("image".equals(filter) || "video".equals(filter) || "none".equals(filter))
                && !TextUtils.isEmpty(filename) && CameraHelper.checkSizeType(sizeType);
    }

    public static void picSelect(boolean isMultiSelect, final int maximum, String filter, final ResultCallBack callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null || activity.isFinishing()) {
            callback.onError(TAG, "no activity to open the picker from");
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image".equals(filter) ? "image/*" : "video".equals(filter) ? "video/*" : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelect);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ActivityResult.with(activity).setOnResultCallBack(new ResultCallBack() {
                    @Override
                    public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            ArrayList<String> list = new ArrayList<>();
                            ClipData clip = data.getClipData();
                            if (clip != null) {
                                // Several picks arrive as ClipData and the loop stops at maximum,
                                // so five chosen with maximum 3 keeps the first three. A single
                                // pick may come only through getData.
                                for (int i = 0; i < clip.getItemCount() && list.size() < maximum; i++) {
                                    list.add(clip.getItemAt(i).getUri().toString());
                                }
                            } else if (data.getData() != null) {
                                list.add(data.getData().toString());
                            }
                            // A RESULT_OK with nothing picked still yields an empty list rather
                            // than null data.
                            data = new Intent().putStringArrayListExtra("select_result", list);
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

    /** Copies each picked address (content, file or path) into dir; answers the copies' paths. */
    public static ArrayList<String> copyToSandboxDir(String dir, ArrayList<String> sources) {
        ArrayList<String> paths = new ArrayList<>();
        for (String source : sources) {
            Uri uri = Uri.parse(source);
            // The file name is the URI's last segment with every character other than letters,
            // digits, underscore, dot and hyphen turned into "_", so "image:1234" becomes
            // "image_1234". A later source with the same name replaces the earlier copy.
            File target = new File(dir, uri.getLastPathSegment().replaceAll("[^\\w.-]", "_"));
            try {
                copy(uri, target);
                paths.add(target.getPath());
            } catch (IOException e) {
                // A failed copy is logged and left out, so the returned list can be shorter than
                // sources.
                LogHelper.err(TAG, "copy " + source + ": " + e);
            }
        }
        return paths;
    }

    static void copy(Uri uri, File target) throws IOException {
        target.getParentFile().mkdirs();
        // A URI with no scheme is read as a plain file path, and content or file URIs go through
        // the ContentResolver. Try-with-resources closes the stream even when the copy throws.
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
                : Platform.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static JSONObject convertPicSelectorResultToJsonObject(ArrayList<String> pathList, String sizeType) {
        return CameraHelper.convertResultToJsonObject(pathList, sizeType);
    }
}
