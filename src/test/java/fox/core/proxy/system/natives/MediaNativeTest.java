/*
 * Exercises the media native through flows that hand off to other screens. A test calls a method,
 * takes the intent started from the host with next, launches that screen with run when it has to
 * do work, and passes the screen's result back with reply. It then reads the single answer. answer
 * checks that exactly one answer exists with the expected code and parses the rest as JSON. The
 * tests cover camera capture, picking from the gallery, saving a base64 image, the crop and
 * preview screens, and the codes for bad parameters, cancellation and a denied camera permission.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import fox.core.R;
import fox.core.resource.utils.FileOperate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class MediaNativeTest extends NativeTestBase {

    /**
     * Writes a real 40x30 red JPEG, so the picked file has content whose length can be compared
     * after the copy. The parent folders are created first because FileOutputStream does not
     * create them.
     */
    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Requires exactly one answer. The payload starts after the code and one space, so "0 {...}"
     * parses from index 2 and "53002 ..." would parse from index 6.
     */
    private JSONObject answer(String code) throws Exception {
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith(code + " "));
        return new JSONObject(answers.get(0).substring(code.length() + 1));
    }

    @Test
    public void photoCapturedIsAnsweredAsJson() throws Exception {
        new MediaNative().call("captureImage", "{\"options\":{\"filename\":\"_doc/camera/a.jpg\"}}", callback);
        Intent request = next(host);
        // run starts the camera screen named by the intent. reply then hands back whatever result
        // that screen set, and that is how the captured file reaches the native.
        reply(host, request, run(request));
        JSONObject file = answer("0").getJSONArray("files").getJSONObject(0);
        assertEquals("_doc/camera/a.jpg", file.getString("path"));
        // The size is reported as the byte length with "B" appended, so a 1234-byte file gives
        // "1234B".
        assertEquals(new File(FileOperate.convert2AbsFullPath("_doc/camera/a.jpg")).length() + "B", file.getString("size"));
    }

    @Test
    public void pickedPictureIsCopiedIntoTheGallery() throws Exception {
        File source = picture(new File(app.getCacheDir(), "picked.jpg"));
        // A filename ending in "/" is treated as a folder, and the picked file keeps its own name
        // inside it, which gives _doc/gallery/picked.jpg.
        new MediaNative().call("pick", "{\"pickType\":\"1\",\"options\":{\"filename\":\"_doc/gallery/\"}}", callback);
        Intent request = next(host);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        reply(host, request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // Polls the looper for up to about five seconds until the answer appears, rather than
        // reading the answers right after reply.
        waitForAnswer();
        assertEquals("_doc/gallery/picked.jpg", answer("0").getJSONArray("files").getJSONObject(0).getString("path"));
        // Equal lengths show the gallery copy holds the whole source file.
        assertEquals(source.length(), new File(FileOperate.convert2AbsFullPath("_doc/gallery/picked.jpg")).length());
    }

    @Test
    public void save64WritesThePictureToTheGallery() throws Exception {
        // External storage is marked mounted and DCIM is created, because the saved picture is
        // looked up under DCIM using the reported originalFilename.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 text on one line after the data-URL prefix.
        new MediaNative().call("save64", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), callback);
        JSONObject event = answer("0").getJSONObject("event");
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/" + event.getString("originalFilename"));
        assertTrue(saved.length() > 0);
        assertEquals(saved.length() + "B", event.getString("size"));
    }

    @Test
    public void croppedAndPreviewedThroughTheirScreens() throws Exception {
        new MediaNative().call("pickSingleImageWithEdit", "{\"type\":\"0\"}", callback);
        Intent request = next(host);
        // The crop screen starts a camera screen of its own, so that nested result goes to crop
        // first. The done button is clicked only after that, and only then is crop's result passed
        // to the host. Changing this order would leave the crop with no picture.
        Activity crop = run(request);
        Intent shot = next(crop);
        reply(crop, shot, run(shot));
        crop.findViewById(R.id.crop_done).performClick();
        reply(host, request, crop);
        String path = answer("0").getString("path");
        // Cropped output is placed under _doc/crop/, and that path is fed to the preview below.
        assertTrue(path, path.startsWith("_doc/crop/"));

        // Cleared so that answer sees only the preview's answer.
        answers.clear();
        // One url with current "1" and a number indicator shows "1/1".
        new MediaNative().call("previewImage", "{\"urls\":[\"" + path + "\"],\"current\":\"1\",\"indicator\":\"number\"}", callback);
        request = next(host);
        Activity preview = run(request);
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.preview_indicator)).getText().toString());
        ((android.view.ViewGroup) preview.findViewById(R.id.preview_pager)).getChildAt(0).performClick();
        reply(host, request, preview);
        assertEquals(0, answer("0").getInt("tapIndex"));
    }

    @Test
    public void badParamsRefusalAndCancelAnswerTheirCodes() throws Exception {
        MediaNative media = new MediaNative();
        // Each of these bad calls answers at once, without starting a screen. The gif format gives
        // 53002, a non-numeric maximum gives 65004, a non-image data URL gives 65001, and a
        // missing file gives 53002.
        media.call("captureImage", "{\"options\":{\"format\":\"gif\"}}", callback);
        media.call("pick", "{\"options\":{\"maximum\":\"many\"}}", callback);
        media.call("save64", "data:text/plain;base64,aGk=", callback);
        media.call("imageBase64", "_doc/none.jpg", callback);
        assertEquals("[53002 , 65004 , 65001 , 53002 ]", answers.toString());

        answers.clear();
        media.call("pick", "{}", callback);
        // A cancelled picker answers 10003, with no data intent.
        reply(host, next(host), Activity.RESULT_CANCELED, null);
        assertEquals("[10003 ]", answers.toString());

        answers.clear();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        media.call("captureImage", "{}", callback);
        // Answers the camera permission request with -1, which is
        // PackageManager.PERMISSION_DENIED, using the request code of the last request.
        // captureImage then answers 52001.
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("[52001 ]", answers.toString());
    }
}
