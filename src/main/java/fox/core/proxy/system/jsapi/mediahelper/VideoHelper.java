/*
 * Records video with the system's ACTION_VIDEO_CAPTURE activity, launched from the top activity on
 * its UI thread. The recorder is given no output file. Instead, the URI it returns is copied with
 * PickHelper.copy to the path from CameraParam, and a successful result is rewritten to carry that
 * path as one "deviceResult" string. convertResultToJsonObject then describes the file for the
 * page.
 */
package fox.core.proxy.system.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import fox.core.Platform;
import fox.core.proxy.resultfragment.ActivityResult;
import fox.core.proxy.resultfragment.ResultCallBack;
import fox.core.resource.utils.FileOperate;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Videos for the Media module: records one with the system's recorder, copies it to the file asked
 * for and answers its path under "deviceResult".
 */
public class VideoHelper {
    private static final String TAG = "VideoHelper";
    private static final int REQUEST_CODE = 103;

    /**
     * Only mp4 with index "1" or "2" passes; maxSize and size type are not checked for video.
     */
    public static boolean checkParam(CameraParam param) {
        return "mp4".equals(param.getFormat()) && CameraHelper.checkIndex(param.getIndex());
    }

    public static void openVideo(final CameraParam param, final ResultCallBack callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (activity == null || activity.isFinishing()) {
            callback.onError(TAG, "no activity to open the recorder from");
            return;
        }
        // Resolved before launch, so a folder gets its timestamped name once and the copy goes to
        // that one file.
        final String path = param.getFilePath();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ActivityResult.with(activity).setOnResultCallBack(new ResultCallBack() {
                    @Override
                    public void onActivityResult(String tag, int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String video = null;
                            // A success with no returned URI still answers, with "deviceResult"
                            // set to null.
                            if (data != null && data.getData() != null) {
                                try {
                                    PickHelper.copy(data.getData(), new File(path));
                                    video = path;
                                } catch (IOException e) {
                                    // A failed copy goes to onError and returns, so
                                    // onActivityResult is not called for this result.
                                    callback.onError(tag, e.getMessage());
                                    return;
                                }
                            }
                            data = new Intent().putExtra("deviceResult", video);
                        }
                        callback.onActivityResult(tag, requestCode, resultCode, data);
                    }

                    @Override
                    public void onError(String tag, String msg) {
                        callback.onError(tag, msg);
                    }
                }).startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE);
            }
        });
    }

    /** {"path", "size"} of the recorded file. */
    public static JSONObject convertResultToJsonObject(String videoFile) {
        JSONObject result = new JSONObject();
        try {
            result.put("path", FileOperate.convert2RelPath(videoFile));
            // Bytes with a "B" suffix; File.length() gives 0 for a file that does not exist.
            result.put("size", new File(videoFile).length() + "B");
        } catch (JSONException e) {
            LogHelper.err(TAG, "result: " + e);
        }
        return result;
    }
}
