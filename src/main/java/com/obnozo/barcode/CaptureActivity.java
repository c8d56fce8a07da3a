/*
 * Runs the scan screen. onCreate wires a camera button and, unless the caller asked for camera
 * only, an album button; each starts another activity for a picture. onActivityResult loads the
 * returned picture as a Bitmap, hands it to decode, and finishes with the decoded text or a
 * no-code message. decode flattens the bitmap to ARGB pixels and lets ZXing search every format it
 * supports.
 */
package com.obnozo.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import fox.core.R;
import fox.core.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

import win.smartown.android.library.certificateCamera.CameraActivity;

/**
 * The scan screen: takes a picture with the camera (or, unless "extra_only_camera", one from the
 * album), decodes the code in it and answers its text as "codedContent"; a picture without a code
 * answers RESULT_FIRST_USER with the reason in "codedContent".
 */
@Route(path = "/obnozo_barcode/CaptureActivity")
public class CaptureActivity extends BaseActivity {
    /**
     * Boolean intent extra read in onCreate; when true the album button is hidden, and no listener
     * is set on it.
     */
    private static final String EXTRA_ONLY_CAMERA = "extra_only_camera";
    private static final String CODED_CONTENT = "codedContent";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.capture_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(CaptureActivity.this, CameraActivity.class), REQUEST_CAMERA);
            }
        });
        View album = findViewById(R.id.capture_album);
        if (getIntent().getBooleanExtra(EXTRA_ONLY_CAMERA, false)) {
            album.setVisibility(View.GONE);
        } else {
            album.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer returns before setResult and finish, so the screen stays
        // open and the user can try again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap picture = null;
        if (requestCode == REQUEST_CAMERA) {
            // The camera screen answers with a file path; if the file is missing or is not an
            // image, decodeFile yields null and the flow ends in the no-code result.
            picture = BitmapFactory.decodeFile(data.getStringExtra(CameraActivity.RESULT_PATH));
        } else if (data.getData() != null) {
            // try-with-resources closes the stream. An IOException, or a request code and data
            // with no URI, leaves picture null, which decode treats as a picture without a code.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                picture = null;
            }
        }
        String text = decode(picture);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, text));
        } else {
            setResult(RESULT_FIRST_USER, new Intent().putExtra(CODED_CONTENT, getString(R.string.capture_no_code)));
        }
        finish();
    }

    /** The text of the code in the picture, or null when it holds none. */
    static String decode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // One int per pixel, row by row; for example a 640 by 480 picture needs 307200 entries.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white. When no code is found,
            // NotFoundException is caught and null is returned.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
