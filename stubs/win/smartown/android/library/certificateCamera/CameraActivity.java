// Stand-in for the certificate camera's CameraActivity (win.smartown): a camera device that takes one frame of what it is aimed at and answers with the photo file.
package win.smartown.android.library.certificateCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import fox.core.ICallback;
import fox.core.util.BitmapUtil;

import java.io.File;

import org.json.JSONObject;

public class CameraActivity extends Activity {
    public static final int REQUEST_CODE = 0x11;
    /** Where the photo goes; a name ending in .png gives a PNG, any other a JPEG. */
    public static final String EXTRA_OUTPUT = "output";
    /** The photo's path in the answer. */
    public static final String RESULT_PATH = "imagePath";
    private static final String EXTRA_TYPE = "type";

    /** What the lens is aimed at; with nothing before it the frame is plain grey. */
    public static Bitmap scene;

    private static ICallback listener;

    /** type 1: the front of a certificate, 2: its back; the listener gets the photo's path. */
    public static void openCertificateCamera(Activity activity, int type, ICallback callback) {
        listener = callback;
        activity.startActivityForResult(new Intent(activity, CameraActivity.class).putExtra(EXTRA_TYPE, type), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICallback answer = listener;
        listener = null;
        String path = getIntent().getStringExtra(EXTRA_OUTPUT);
        if (path == null) {
            path = new File(getCacheDir(), "certificate" + getIntent().getIntExtra(EXTRA_TYPE, 1) + "_" + System.currentTimeMillis() + ".jpg").getPath();
        }
        // Unlike the real activity, no camera preview or shutter is shown: the frame is saved and
        // answered at once, within onCreate.
        try {
            Bitmap frame = scene;
            if (frame == null) {
                frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.GRAY);
            }
            BitmapUtil.saveBitmap(frame, path, 90);
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, path));
            if (answer != null) {
                answer.run("0", "OK", new JSONObject().put(RESULT_PATH, path));
            }
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            if (answer != null) {
                answer.run("2", e.getMessage(), "");
            }
        }
        finish();
    }
}
