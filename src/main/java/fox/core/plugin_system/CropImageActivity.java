/*
 * Opens the camera or the gallery once, decodes the answer into source and shows it, or closes the
 * screen when nothing usable comes back. crop() then cuts the largest centered square out of
 * source, saves it as a timestamped file under _doc/crop/, and returns that path to the caller.
 */
package fox.core.plugin_system;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;

import fox.core.R;
import fox.core.base.BaseActivity;
import fox.core.resource.utils.FileOperate;
import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;

import win.smartown.android.library.certificateCamera.CameraActivity;

/**
 * The crop screen: takes a picture from the camera ("cropType" 0) or the gallery (1), shows it, and
 * on "Crop" writes its middle square to the page's documents and answers its path as "cropPath".
 */
@Route(path = "/plugin_system/CropImageActivity")
public class CropImageActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell a camera answer from a gallery answer.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private Bitmap source;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        image = findViewById(R.id.crop_image);
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                crop();
            }
        });
        // Only on first creation, so a screen recreated after rotation or process restore does not
        // open the picker a second time.
        if (savedInstanceState == null) {
            // When cropType is missing, the default 1 picks the gallery.
            if (getIntent().getIntExtra("cropType", 1) == 0) {
                startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty answer leaves source unchanged; if it is still null below,
        // the screen closes.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera screen answers with a file path under CameraActivity.RESULT_PATH, not
                // with a content Uri.
                source = BitmapFactory.decodeFile(data.getStringExtra(CameraActivity.RESULT_PATH));
            } else if (data.getData() != null) {
                // The gallery answers with a content Uri that is read through the ContentResolver.
                // A read failure clears source, so the screen finishes.
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    source = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    source = null;
                }
            }
        }
        if (source == null) {
            finish();
        } else {
            image.setImageBitmap(source);
        }
    }

    private void crop() {
        // For a 400x300 picture, side is 300 and the origin is ((400-300)/2, 0) = (50, 0), giving
        // a centered 300x300 square.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // The millisecond timestamp names the file. The "_doc/" path is made absolute by
        // FileOperate before saving.
        String path = FileOperate.convert2AbsFullPath("_doc/crop/" + System.currentTimeMillis() + ".jpg");
        try {
            BitmapUtil.saveBitmap(square, path);
            setResult(RESULT_OK, new Intent().putExtra("cropPath", path));
        } catch (IOException e) {
            LogHelper.err(CropImageActivity.class, "crop " + path + ": " + e);
        }
        finish();
    }
}
