/*
 * Drives BarCodeNative through the NativeTestBase helpers: a QR image is created, loaded as the
 * camera's scene, and then scanned back through the capture screen to its text, while the error
 * test checks the code at the front of each answer. scanWithCamera chains the screens: the scan
 * call makes the host start the capture screen, a click there starts the photo screen, and results
 * are passed back inner screen first, then capture to host.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import fox.core.R;
import fox.core.resource.utils.FileOperate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import win.smartown.android.library.certificateCamera.CameraActivity;

public class BarCodeNativeTest extends NativeTestBase {

    @After
    public void lensOff() {
        // CameraActivity.scene is static, so it is cleared after each test to keep one test's
        // picture out of the next.
        CameraActivity.scene = null;
    }

    /** Opens the scan screen from BarCode.scan and takes a photo of what the camera is aimed at. */
    private void scanWithCamera(String params) throws Exception {
        new BarCodeNative().call("scan", params, callback);
        Intent request = next(host);
        Activity capture = run(request);
        // Clicking the capture button starts the photo screen, whose result must reach capture
        // before capture's result is handed to host.
        capture.findViewById(R.id.capture_camera).performClick();
        Intent shot = next(capture);
        reply(capture, shot, run(shot));
        reply(host, request, capture);
    }

    @Test
    public void qrImageCreatedThenScannedBackToItsText() throws Exception {
        new BarCodeNative().call("createQRCodeImage", "{\"qrCodeImageInfo\":{\"content\":\"pay 6\",\"size\":{\"width\":\"300\",\"height\":\"300\"}}}", callback);
        // Success answers start with "0 ", and the rest is JSON holding qrCodeImagePath as a page
        // path, which is converted to an absolute path to decode the image.
        assertTrue(answers.get(0), answers.get(0).startsWith("0 "));
        String path = new JSONObject(answers.get(0).substring(2)).getString("qrCodeImagePath");
        CameraActivity.scene = BitmapFactory.decodeFile(FileOperate.convert2AbsFullPath(path));
        // The decoded bitmap is 300 pixels wide, matching the requested size, and it becomes what
        // the camera photographs in the scan below.
        assertEquals(300, CameraActivity.scene.getWidth());

        answers.clear();
        scanWithCamera("{\"onlyFromCamera\":\"1\"}");
        // The scanned result is exactly the text that was encoded.
        assertEquals("[0 {\"codeResult\":\"pay 6\"}]", answers.toString());
    }

    @Test
    public void errorsAnswerTheirCodes() throws Exception {
        BarCodeNative barCode = new BarCodeNative();
        barCode.call("decode", "{}", callback);
        barCode.call("createQRCodeImage", "{\"qrCodeImageInfo\":{\"content\":\"\"}}", callback);
        barCode.call("createQRCodeImage", "{}", callback);
        // The first space-separated token of each answer is its code: an unknown action, empty
        // content, and a missing qrCodeImageInfo each answer a different one.
        assertEquals("10001", answers.get(0).split(" ")[0]);
        assertEquals("68002", answers.get(1).split(" ")[0]);
        assertEquals("2", answers.get(2).split(" ")[0]);

        // a photo without a code, then Back on the scan screen
        answers.clear();
        // The scene is null in this test, so the photo holds no code; the second scan then leaves
        // the screen with Back.
        scanWithCamera("{}");
        new BarCodeNative().call("scan", "{}", callback);
        Intent request = next(host);
        Activity capture = run(request);
        // Without onlyFromCamera the album button stays visible on the scan screen.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_album).getVisibility());
        capture.onBackPressed();
        reply(host, request, capture);
        assertEquals("[68001 , 10003 ]", answers.toString());

        // camera refused
        answers.clear();
        // With CAMERA denied, a -1 result (the value of PERMISSION_DENIED) makes scan answer its
        // own code rather than start the capture screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        barCode.call("scan", "{}", callback);
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("[52001 ]", answers.toString());
    }
}
