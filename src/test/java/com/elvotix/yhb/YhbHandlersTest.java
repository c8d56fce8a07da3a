/*
 * Drives the web activity's native handlers the way a page would, through the bridge helpers of
 * YhbTestSupport, under Robolectric. Each test starts the activity on a test address, sends
 * handler calls with JSON data, and checks the reply data, the views and the system shadows.
 * Permission prompts are either answered or granted ahead of time. Capture and picker intents are
 * answered with PNG files written to the cache directory, and overlay animations are run out by
 * advancing the main looper.
 */
package com.elvotix.yhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvotix.yhb.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Each test builds its own activity through start, so no state carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class YhbHandlersTest extends YhbTestSupport {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The main page view; calls made in the camera overlay use view(R.id.xwft_camera_web_view)
     * instead.
     */
    private BridgeWebView web() {
        return view(R.id.xwft_web_view);
    }

    /**
     * Grants on the application shadow, so later permission checks see the grant without a prompt.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Error replies carry their text under msg; getString throws when msg is missing, which fails
     * the test.
     */
    private static String error(String data) throws Exception {
        return new JSONObject(data).getString("msg");
    }

    /** Runs the slide animations of the overlays to their end. */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Writes a 64×48 PNG of one solid colour under the given name in the cache directory. Capture
     * tests use the file name chosen by the capture intent.
     */
    private File image(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @After
    public void tearDown() {
        // controller is still null when a test fails before start.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void infoAndSensors() throws Exception {
        // The accelerometer is added before start, so it already exists when the activity comes
        // up.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A brightness of 120 must come back as 120.0 in screen_brightness.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // Camera is left ungranted, so camera_authorized must read false, and no location
        // permission is granted yet.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE);
        start("https://yhb.test/h5");

        JSONObject info = new JSONObject(reply(call(web(), "getSystemInfo", null)));
        assertEquals("Android", info.getString("os_type"));
        assertEquals(120.0, info.getDouble("screen_brightness"), 0);
        assertEquals(false, info.getBoolean("camera_authorized"));
        assertEquals(false, info.getBoolean("location_enabled"));
        // After granting fine location and storage read, the same call must turn location_enabled
        // and album_authorized true, so the reply is built fresh on each call.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        info = new JSONObject(reply(call(web(), "getSystemInfo", null)));
        assertTrue(info.getBoolean("location_enabled") && info.getBoolean("album_authorized"));

        // Sends x 1.5, y -2 and z 9.8; acceleration must return z 9.8 within 1e-5. No gyroscope
        // event is sent, and gyroscope x must read 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1.5f, -2f, 9.8f}).build());
        JSONObject acceleration = new JSONObject(reply(call(web(), "acceleration", null)));
        assertEquals(9.8, acceleration.getDouble("z"), 1e-5);
        assertEquals(0.0, new JSONObject(reply(call(web(), "gyroscope", null))).getDouble("x"), 0);

        // Before any set, get replies with the JSON literal null; after a set, the text comes back
        // as a JSON string with its quotes.
        assertEquals("null", reply(call(web(), "clipboard", "{\"type\":\"get\"}")));
        call(web(), "clipboard", "{\"type\":\"set\",\"text\":\"yhb\"}");
        assertEquals("\"yhb\"", reply(call(web(), "clipboard", "{\"type\":\"get\"}")));

        // Light strength must give a 50 ms vibration; VIBRATE was granted above.
        call(web(), "shock", "{\"type\":\"Light\"}");
        assertEquals(50, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        call(web(), "closeWebview", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void location() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        start("https://yhb.test/h5");
        call(web(), "getLocation", null);
        answerPermissions(false);
        // The reply comes only after the prompt is answered, so it is read from the last evaluated
        // script, not from call's return value.
        assertEquals("获取定位权限失败", error(reply(shadowOf(web()).getLastEvaluatedJavascript())));

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the permissions granted and GPS on but no fix yet, both malformed data and a once
        // request must reply with the position error.
        assertEquals("获取地理位置失败", error(reply(call(web(), "getLocation", "{bad"))));
        assertEquals("获取地理位置失败", error(reply(call(web(), "getLocation", "{\"type\":\"once\"}"))));

        // A fresh GPS fix is set as the last known location, and a plain call must answer with it
        // as wgs84.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject once = new JSONObject(reply(call(web(), "getLocation", null)));
        assertEquals(121.4737, once.getDouble("longitude"), 1e-7);
        assertEquals("wgs84", once.getString("type"));

        // always keeps listening: a later fix at latitude 30.5 must be pushed as an
        // onLocationChanged call rather than a reply.
        call(web(), "getLocation", "{\"type\":\"always\"}");
        fix.setLatitude(30.5);
        shadowOf(manager).simulateLocation(fix);
        idle();
        String script = shadowOf(web()).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"handlerName\":\"onLocationChanged\"") && script.contains("30.5"));
    }

    @Test
    public void cameraAndAlbum() throws Exception {
        start("https://yhb.test/h5");
        // Each denied prompt must reply with the error for its own permission: camera for camera,
        // storage for album.
        call(web(), "camera", "{}");
        answerPermissions(false);
        assertEquals("获取相机权限失败", error(reply(shadowOf(web()).getLastEvaluatedJavascript())));
        call(web(), "album", "{}");
        answerPermissions(false);
        assertEquals("获取手机读写存储权限失败", error(reply(shadowOf(web()).getLastEvaluatedJavascript())));

        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call(web(), "camera", "{\"quality\":\"mid\"}");
        // picker skips the permission-request activities Robolectric records and returns the
        // capture intent.
        Intent capture = picker();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the cache directory under the output URI's last segment, then
        // the capture is answered with no data, as a camera that saved to EXTRA_OUTPUT does.
        image(output.getLastPathSegment());
        answerPicker(capture, null);
        // awaitReply polls because the image is encoded off the main thread; src must be a JPEG
        // data URL.
        String src = new JSONObject(awaitReply(web())).getString("src");
        assertTrue(src.startsWith("data:image/jpg;base64,/9j/"));

        // A count of 1 is answered with one URI in the intent's data.
        call(web(), "album", "{\"count\":1}");
        answerPicker(picker(), new Intent().setData(Uri.fromFile(image("picked.png"))));
        assertTrue(new JSONObject(awaitReply(web())).getString("src").startsWith("data:image/jpg;base64,"));

        // Malformed album data must get the picking error at once.
        assertEquals("选择图片失败", error(reply(call(web(), "album", "{bad"))));
        // A count of 2 is answered through ClipData with two URIs; the reply is then a JSON array,
        // and its second entry must hold an image data URL.
        call(web(), "album", "{\"count\":2}");
        Intent two = new Intent();
        two.setClipData(ClipData.newRawUri(null, Uri.fromFile(image("a.png"))));
        two.getClipData().addItem(new ClipData.Item(Uri.fromFile(image("b.png"))));
        answerPicker(picker(), two);
        assertTrue(new JSONArray(awaitReply(web())).getJSONObject(1).getString("src").startsWith("data:image/jpg;base64,"));
    }

    @Test
    public void audioAndVideo() throws Exception {
        start("https://yhb.test/h5");
        String song = "https://yhb.test/a.mp3";
        // No media info is registered for this address yet, so the shadow player fails and play
        // must reply with the audio error.
        assertEquals("播放音频失败", error(reply(call(web(), "playAudio", "{\"action\":\"play\",\"url\":\"" + song + "\"}"))));
        // Registering 5000 ms of media makes the next play of the same address succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(song)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        call(web(), "playAudio", "{\"action\":\"play\",\"url\":\"" + song + "\",\"text\":\"news\",\"reload\":true}");
        // A successful play shows the floating media button and the info text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_info).getVisibility());
        View button = activity.findViewById(R.id.media_button);
        // Dragging from y 300 to y -5000 must stop the button at the top edge, y 0.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -5000, 0));
        assertEquals(0f, button.getY(), 0);

        // A failed source, then a closed player: playing the same address again loads it anew.
        String other = "https://yhb.test/b.mp3";
        // b.mp3 is played before its media info exists, so this load fails; the info registered
        // next lets the loop's plays succeed.
        call(web(), "playAudio", "{\"action\":\"play\",\"url\":\"" + other + "\"}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(other)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        TextView info = activity.findViewById(R.id.tv_info);
        // The text must follow each round, b then c, with close called between rounds.
        for (String text : new String[]{"b", "c"}) {
            call(web(), "playAudio", "{\"action\":\"play\",\"url\":\"" + other + "\",\"text\":\"" + text + "\"}");
            assertEquals(text, info.getText().toString());
            call(web(), "playAudio", "{\"action\":\"close\"}");
        }

        // After the slide animation, the video frame is visible and the VideoView holds the given
        // address.
        call(web(), "playVideo", "{\"url\":\"https://yhb.test/v.mp4\"}");
        animate();
        VideoView video = activity.findViewById(R.id.xwft_video_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_video).getVisibility());
        assertEquals("https://yhb.test/v.mp4", shadowOf(video).getVideoURIString());
        // A player error must raise the video toast and also reply to the playVideo call with its
        // error.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
        assertEquals("播放视频失败", error(reply(shadowOf(web()).getLastEvaluatedJavascript())));
        // Back closes the video frame rather than the activity; after the animation the frame is
        // GONE.
        activity.onBackPressed();
        animate();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_video).getVisibility());
    }

    @Test
    public void faceVerify() throws Exception {
        start("https://yhb.test/h5");
        call(web(), "faceVerify", "{}");
        answerPermissions(false);
        assertEquals("录像失败,请重试", error(reply(shadowOf(web()).getLastEvaluatedJavascript())));

        // faceVerify needs camera, microphone and both storage permissions before it opens the
        // recorder.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call(web(), "faceVerify", "{}");
        // The recorder is answered the same way as the photo capture; a solid-colour image must
        // get the face-detection error.
        Intent capture = picker();
        image(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        answerPicker(capture, null);
        assertEquals("未检测到人脸", error(awaitReply(web())));

        // The page opens its camera view, which runs its own page and handlers.
        call(web(), "camera", "{\"path\":\"https://yhb.test/sdk-view\",\"type\":\"back\"}");
        // After the animation, the camera layout is visible and its own bridge view has loaded the
        // given path.
        animate();
        BridgeWebView camera = view(R.id.xwft_camera_web_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xwft_camera_layout).getVisibility());
        assertEquals("https://yhb.test/sdk-view", shadowOf(camera).getLastLoadedUrl());
        // switch is answered on the camera view with an empty object.
        assertEquals("{}", reply(call(camera, "faceVerify", "{\"action\":\"switch\"}")));
        // data is a JSON string nested inside the JSON data; the result is forwarded to the main
        // page as an onFaceVerifyResult call, so it is read from web().
        call(camera, "faceVerify", "{\"faceType\":\"action\",\"data\":\"{\\\"score\\\":0.9}\"}");
        String script = shadowOf(web()).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"handlerName\":\"onFaceVerifyResult\""));
        // close replies with {} and, after the animation, hides the camera layout.
        assertEquals("{}", reply(call(camera, "faceVerify", "{\"action\":\"close\"}")));
        animate();
        assertEquals(View.GONE, activity.findViewById(R.id.xwft_camera_layout).getVisibility());
    }
}
