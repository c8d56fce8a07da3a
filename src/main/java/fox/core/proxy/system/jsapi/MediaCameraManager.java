/*
 * Builds the page's description of one camera: fixed image and video format lists, plus the JPEG
 * output sizes of the first device camera whose lens faces the side the index picks. getJsCamera
 * assembles the object and calls imageResolutions, which queries the camera2 service of the
 * application context on every call; nothing is cached.
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import fox.core.Platform;
import fox.core.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's camera object for a camera index (1 back, 2 front): its formats and the picture
 * sizes the device's camera of that side offers.
 */
public class MediaCameraManager {
    /**
     * Kept as the page gave it; only 2 selects the front lens, and every other value, 1 or not,
     * selects the back.
     */
    private final int index;

    public MediaCameraManager(int index) {
        this.index = index;
    }

    public JSONObject getJsCamera() throws JSONException {
        JSONObject camera = new JSONObject();
        camera.put("index", index);
        camera.put("supportedImageFormats", new JSONArray().put("jpg").put("png"));
        camera.put("supportedVideoFormats", new JSONArray().put("mp4"));
        camera.put("supportedImageResolutions", imageResolutions());
        return camera;
    }

    private JSONArray imageResolutions() {
        JSONArray sizes = new JSONArray();
        // For example, index 2 gives LENS_FACING_FRONT, and 1 or 3 gives LENS_FACING_BACK.
        int facing = index == 2 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        CameraManager manager = (CameraManager) Platform.getInstance().getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Integer lens = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras with no stream map or no lens report are skipped; the break below stops
                // at the first match, so a device with two back cameras lists only the first one's
                // sizes.
                if (map != null && lens != null && lens == facing) {
                    for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                        // Each size becomes "width*height", so a 1920 by 1080 output is listed as
                        // "1920*1080".
                        sizes.put(size.getWidth() + "*" + size.getHeight());
                    }
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // The exception can only come before any size is added, so on failure the page gets an
            // empty array instead of an error.
            LogHelper.err(MediaCameraManager.class, "camera " + index + ": " + e);
        }
        return sizes;
    }
}
