/*
 * Builds each native bridge module directly and calls it with an action, a params string and an
 * ICallback, then checks what reaches the page, recorded in the page list as "code payload". setUp
 * registers a FragmentActivity on Platform after the UI executor, paths and preferences are
 * initialised, so modules find a current activity and their storage. Some modules answer later on
 * other threads or through the main looper, so answer and awaitAnswer poll and idle the looper
 * instead of reading page at once. Network modules talk to a LocalServer routed per test and
 * stopped in finally, and every test ends with the error branches, checked against the shared
 * codes.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.elvotix.yhb.utils.UploadUtils;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.resource.utils.BaseInfo;
import fox.core.security.sign.MD5Util;
import fox.core.util.AppUtils;
import fox.core.util.PreferencesUtil;
import fox.core.util.permission.PermissionHelper;
import localserver.Download;
import localserver.LocalServer;
import localserver.OssBucket;
import win.smartown.android.library.certificateCamera.CameraActivity;

/** The bridge modules, each native created and called as YUModuleManager does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeModulesTest {
    /**
     * Codes as the tests use them: ACTION for an action a module does not handle, DATA for missing
     * or malformed params, CANCEL when the user backs out of a dialog or screen.
     */
    static final String ACTION = "10001", DATA = "10002", CANCEL = "10003";
    /** What the page gets: "code payload" a call. */
    final List<String> page = Collections.synchronizedList(new ArrayList<>());
    /**
     * The message is dropped, and an empty payload still leaves the separating space, which is why
     * expected answers such as "0 " end with a space; the list is synchronized because background
     * threads add to it.
     */
    final ICallback callback = (code, msg, payload) -> page.add(code + " " + payload);
    FragmentActivity activity;

    @Before
    public void setUp() {
        Platform.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // The UI executor is started before modules are called, since several modules show dialogs
        // or toasts.
        Platform.getInstance().initUIEventExecutor();
        BaseInfo.initPath();
        ConfigPreference.getInstance().init();
        PreferencesUtil.getInstance().init(RuntimeEnvironment.getApplication());
        // A registered FragmentActivity gives modules a current activity for dialogs, started
        // intents and permission requests.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Platform.getInstance().registerActivity(activity);
    }

    /** The last answer, once n answers have come (background work included). */
    String answer(int n) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // posted work can answer; then it requires exactly n answers, so answer(2) fails if a
        // third has arrived, and returns page.get(1).
        for (int i = 0; i < 500 && page.size() < n; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(page.toString(), n, page.size());
        return page.get(n - 1);
    }

    @Test
    public void clipboardSetsAndGetsText() throws Exception {
        new ClipboardNative().call("setText", "{\"text\":\"6222 0000\"}", callback);
        new ClipboardNative().call("getText", "", callback);
        // getText returns what setText stored, and setText itself answers "0 " first, so two
        // answers are expected.
        assertEquals("0 {\"text\":\"6222 0000\"}", answer(2));

        new ClipboardNative().call("setText", "{}", callback);
        new ClipboardNative().call("setText", "text", callback);
        new ClipboardNative().call("cut", "{}", callback);
        // Both "{}" and non-JSON "text" answer DATA, and the unhandled action "cut" answers
        // ACTION.
        assertEquals("[" + DATA + " , " + DATA + " , " + ACTION + " ]", page.subList(2, 5).toString());
    }

    @Test
    public void fileWritesReadsAndDeletesUnderPagePaths() throws Exception {
        // The test creates no notes folder, so writeFile creates it; the content is written as
        // UTF-8, which the check reads back byte for byte.
        new FileNative().call("writeFile", "{\"path\":\"_doc/notes/a.txt\",\"content\":\"账单 1\"}", callback);
        assertEquals("账单 1", new String(Files.readAllBytes(new File(BaseInfo.sDocPath + "notes/a.txt").toPath()), StandardCharsets.UTF_8));
        new FileNative().call("readFile", "{\"path\":\"_doc/notes/a.txt\"}", callback);
        assertEquals("0 {\"content\":\"账单 1\"}", answer(2));
        new FileNative().call("deleteFile", "{\"path\":\"_doc/notes/a.txt\"}", callback);
        new FileNative().call("exists", "{\"path\":\"_doc/notes/a.txt\"}", callback);
        // After deleteFile, exists answers false as the fourth answer.
        assertEquals("0 {\"exists\":false}", answer(4));

        new FileNative().call("readFile", "{\"path\":\"_doc/notes/a.txt\"}", callback);
        new FileNative().call("deleteFile", "{\"path\":\"_doc/notes/a.txt\"}", callback);
        new FileNative().call("writeFile", "{\"path\":\"_doc/b.txt\"}", callback);
        new FileNative().call("readFile", "[", callback);
        new FileNative().call("copy", "{\"path\":\"_doc/b.txt\"}", callback);
        // Reading and deleting the now-missing file both answer code 2, not DATA, so failures at
        // the file level differ from bad params.
        assertTrue(page.get(4).startsWith("2 ") && page.get(5).startsWith("2 "));
        // writeFile without content and the malformed "[" answer DATA, and "copy" is not handled,
        // answering ACTION.
        assertEquals("[" + DATA + " , " + DATA + " , " + ACTION + " ]", page.subList(6, 9).toString());
    }

    @Test
    public void keyboardShowsAndHidesOnThePage() {
        EditText field = new EditText(activity);
        activity.setContentView(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // KeyboardNative takes a callback id as well as the params, and show needs the focused
        // EditText set as content to make the soft input visible.
        new KeyboardNative().call("show", "", "cb1", callback);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        new KeyboardNative().call("hide", "", "cb1", callback);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        new KeyboardNative().call("toggle", "", "cb1", callback);
        // show and hide each answer "0 " with no payload, and toggle is not handled.
        assertEquals("[0 , 0 , " + ACTION + " ]", page.toString());
    }

    @Test
    public void platformGivesVersionsAndExits() throws Exception {
        // webVersion is read from the H5_VERSION preference saved here, while appVersion comes
        // from the app itself.
        PreferencesUtil.getInstance().saveParam(AppUtils.H5_VERSION, "2.0.1");
        new PlatformNative().call("getVersion", "", callback);
        assertEquals("0 {\"appVersion\":\"1.0.8\",\"webVersion\":\"2.0.1\"}", answer(1));
        new PlatformNative().call("exitApp", "", callback);
        // exitApp finishes the registered activity; answer(3) below also requires that exitApp
        // answered exactly once.
        assertTrue(activity.isFinishing());
        new PlatformNative().call("reboot", "", callback);
        assertEquals(ACTION + " ", answer(3));
    }

    @Test
    public void zipPacksAFolderAndUnpacksIt() throws Exception {
        File src = new File(BaseInfo.sDocPath + "photos/2024");
        src.mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "front".getBytes(StandardCharsets.UTF_8));
        // The dest "_downloads/..." is a page path like the source, so the archive lands under the
        // downloads folder.
        new ZipNative().call("zip", "{\"src\":\"_doc/photos\",\"dest\":\"_downloads/photos.zip\"}", callback);
        assertEquals("0 ", answer(1));
        new ZipNative().call("unzip", "{\"src\":\"_downloads/photos.zip\",\"dest\":\"_doc/out\"}", callback);
        assertEquals("0 ", answer(2));
        // Unzipping into _doc/out yields out/photos/2024/a.txt, so entries carry the source
        // folder's own name and its nested folders.
        assertEquals("front", new String(Files.readAllBytes(new File(BaseInfo.sDocPath + "out/photos/2024/a.txt").toPath()), StandardCharsets.UTF_8));

        // Zipping a folder that does not exist answers code 2.
        new ZipNative().call("zip", "{\"src\":\"_doc/none\",\"dest\":\"_doc/n.zip\"}", callback);
        assertTrue(answer(3).startsWith("2 "));
        // unzip without dest answers DATA, and gzip is not handled.
        new ZipNative().call("unzip", "{\"src\":\"_doc/n.zip\"}", callback);
        new ZipNative().call("gzip", "{}", callback);
        assertEquals("[" + DATA + " , " + ACTION + " ]", page.subList(3, 5).toString());
    }

    @Test
    public void shareListsServicesAndSendsThroughTheChooser() throws Exception {
        // Registers one app that resolves a text/plain ACTION_SEND intent, so getShareServices
        // lists it by label and package name.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Send";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        new ShareNative().call("getShareServices", "", callback);
        assertEquals("0 {\"services\":[{\"name\":\"Mail\",\"packageName\":\"com.example.mail\"}]}", answer(1));
        // sendWithSystem answers with platform "system" and starts a chooser wrapping the SEND
        // intent.
        new ShareNative().call("sendWithSystem", "{\"title\":\"Invite\",\"text\":\"Open an account\",\"url\":\"https://bank.example/i\"}", callback);
        assertEquals("0 {\"platform\":\"system\"}", answer(2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // EXTRA_TEXT is the text and the url joined by one space; the title is not part of it.
        assertEquals("Open an account https://bank.example/i", send.getStringExtra(Intent.EXTRA_TEXT));

        new ShareNative().call("getShareServices", "{\"sdkType\":\"WeChat\"}", callback);
        new ShareNative().call("sendWithSystem", "{title", callback);
        new ShareNative().call("sendToWeChat", "{}", callback);
        // An sdkType on getShareServices answers DATA, the malformed "{title" answers 2 rather
        // than DATA, and the last action is not handled.
        assertEquals("[" + DATA + " , 2 , " + ACTION + " ]", page.subList(2, 5).toString());
    }

    @Test
    public void touchIdVerifiesThroughTheFingerprintManager() throws Exception {
        // The shadow FingerprintManager starts with no hardware, so isSupport answers false and
        // verify answers code 2 without showing a dialog.
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        new FingerNative().call("isSupport", "", callback);
        new FingerNative().call("verify", "{\"title\":\"Pay 100\"}", callback);
        assertEquals("[0 {\"support\":false}, 2 ]", page.toString());

        // Hardware plus one enrolled fingerprint is what makes isSupport true.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        new FingerNative().call("isSupport", "", callback);
        assertEquals("0 {\"support\":true}", answer(3));
        // verify shows an AlertDialog titled with the given title, and a successful authentication
        // answers "0 " and dismisses it.
        new FingerNative().call("verify", "{\"title\":\"Pay 100\"}", callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pay 100", shadowOf(dialog).getTitle().toString());
        fingerprints.authenticationSucceeds();
        assertEquals("0 ", answer(4));
        assertFalse(dialog.isShowing());

        new FingerNative().call("verify", "{\"title\":\"Pay 100\"}", callback);
        // A failed attempt leaves the dialog open without answering; only the negative button
        // answers CANCEL, as the first of the three answers checked.
        fingerprints.authenticationFails();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        new FingerNative().call("verify", "{", callback);
        new FingerNative().call("enroll", "{}", callback);
        // A malformed "{" answers DATA, and enroll is not handled.
        assertEquals("[" + CANCEL + " , " + DATA + " , " + ACTION + " ]", page.subList(4, 7).toString());
    }

    @Test
    public void passwordKeyboardAnswersLengthAndDigestOnly() throws Exception {
        // maxLength 6 keeps only the first six characters of "12345678", and the answer holds the
        // length and the MD5 of "123456" as UTF-8, never the digits.
        new PasswordKeyboardNative().call("show", "{\"title\":\"PIN\",\"maxLength\":6}", callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("PIN", shadowOf(dialog).getTitle().toString());
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        field.setText("12345678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0 {\"length\":6,\"md5\":\"" + MD5Util.digestMD5("123456".getBytes(StandardCharsets.UTF_8)) + "\"}", answer(1));

        new PasswordKeyboardNative().call("show", "{\"title\":\"PIN\"}", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button answers CANCEL, and the non-JSON "PIN" answers DATA.
        new PasswordKeyboardNative().call("show", "PIN", callback);
        new PasswordKeyboardNative().call("hide", "{}", callback);
        assertEquals("[" + CANCEL + " , " + DATA + " , " + ACTION + " ]", page.subList(1, 4).toString());
    }

    @Test
    public void aliyunUploadsIntoTheBucket() throws Exception {
        // The bucket route holds the key pair AK1 / secret1, against which uploads signed with
        // another secret are rejected.
        LocalServer server = new LocalServer().route("/statements", new OssBucket("AK1", "secret1"));
        try {
            File photo = new File(BaseInfo.sDocPath + "card.jpg");
            photo.getParentFile().mkdirs();
            // 20000 bytes from a fixed seed make the upload reproducible and larger than one
            // 8192-byte chunk, so one progress answer comes before success.
            byte[] bytes = new byte[20000];
            new java.util.Random(7).nextBytes(bytes);
            Files.write(photo.toPath(), bytes);
            String upload = "{\"filePath\":\"_doc/card.jpg\",\"objectKey\":\"u1/card.jpg\"}";
            new AliyunNative().call("upload", upload, callback);
            // Before any init, upload answers this code without touching the server.
            assertEquals("_SPXT00008 ", answer(1));

            new AliyunNative().call("init", "{\"endpoint\":\"" + server.url("") + "\",\"bucket\":\"statements\",\"accessKeyId\":\"AK1\",\"accessKeySecret\":\"secret1\"}", callback);
            assertEquals("0 ", answer(2));
            new AliyunNative().call("upload", upload, callback);
            // awaitAnswer starts after the two earlier answers and skips progress answers, which
            // start with "1 ", to find the success JSON holding the object's url.
            String url = new JSONObject(awaitAnswer(2, "0 ").substring(2)).getString("url");
            // The progress answer sits at index 2, between init's answer and the success, with
            // currentSize 8192 of totalSize 20000.
            assertEquals("1 {\"currentSize\":8192,\"totalSize\":20000}", page.get(2));
            // The url is the server's bucket path followed by the objectKey, and reading it back
            // returns the same bytes, so the object was stored whole.
            assertEquals(server.url("/statements/u1/card.jpg"), url);
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }

            new AliyunNative().call("init", "{\"endpoint\":\"http://[bad\",\"bucket\":\"b\",\"accessKeyId\":\"a\",\"accessKeySecret\":\"s\"}", callback);
            new AliyunNative().call("init", "{\"bucket\":\"statements\"}", callback);
            new AliyunNative().call("init", "endpoint", callback);
            new AliyunNative().call("upload", "{\"filePath\":\"_doc/none.jpg\",\"objectKey\":\"k\"}", callback);
            new AliyunNative().call("download", "{}", callback);
            int n = page.size();
            // In order: an unparsable endpoint, missing credentials, non-JSON params, a missing
            // file, and the unhandled download action each answer their own code.
            assertEquals("[_SPXT00007 , _SPXT00010 , _SPXT00011 , _SPXT00009 , " + ACTION + " ]", page.subList(n - 5, n).toString());
            // The wrong secret is only found out at upload time, when the bucket refuses the
            // request; awaitAnswer with "_" skips init's answer to find that error.
            new AliyunNative().call("init", "{\"endpoint\":\"" + server.url("") + "\",\"bucket\":\"statements\",\"accessKeyId\":\"AK1\",\"accessKeySecret\":\"guess\"}", callback);
            new AliyunNative().call("upload", upload, callback);
            assertEquals("_SPXT00013 ", awaitAnswer(n, "_"));
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void uiShowsToastLoadingAndActionSheet() throws Exception {
        // showToast, showLoading and hideLoading each answer "0 ", and hideLoading dismisses the
        // same dialog showLoading opened.
        new UINative().call("showToast", "{\"message\":\"Saved\"}", callback);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        new UINative().call("showLoading", "{\"message\":\"Loading\"}", callback);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        new UINative().call("hideLoading", "", callback);
        assertFalse(loading.isShowing());
        String sheet = "{\"title\":\"Pay with\",\"buttons\":[\"Card\",\"Balance\"]}";
        new UINative().call("showActionSheet", sheet, callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sheet's buttons sit in a ViewGroup inside the dialog's custom area, in the order of
        // the buttons array.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("Balance", ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the second button answers its zero-based index, 1, after the looper runs the
        // click.
        assertEquals("[0 , 0 , 0 , 0 {\"index\":1}]", page.toString());

        new UINative().call("showActionSheet", sheet, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        new UINative().call("showActionSheet", "{\"title\":\"Pay with\"}", callback);
        new UINative().call("showToast", "{}", callback);
        new UINative().call("vibrate", "{}", callback);
        // The negative button answers CANCEL, a sheet without buttons and a toast without message
        // answer DATA, and vibrate is not handled.
        assertEquals("[" + CANCEL + " , " + DATA + " , " + DATA + " , " + ACTION + " ]", page.subList(4, 8).toString());
    }

    @Test
    public void downloaderReportsProgressThenThePagePath() throws Exception {
        byte[] pdf = new byte[20000];
        new java.util.Random(3).nextBytes(pdf);
        // The PDF route serves 20000 seeded bytes, and /gone always answers 404 with an empty
        // body.
        LocalServer server = new LocalServer().route("/files/statement.pdf", new Download(pdf))
                .route("/gone", exchange -> LocalServer.reply(exchange, 404, "text/plain", new byte[0]));
        try {
            new DownloadFileNative().call("download", "{\"url\":\"" + server.url("/files/statement.pdf") + "\",\"filename\":\"statement.pdf\"}", callback);
            // The answer's path is a page path under "_downloads", and the first answer is
            // progress at 8192 of 20000 bytes.
            String path = new JSONObject(awaitAnswer(0, "0 ").substring(2)).getString("path");
            assertEquals("_downloads/statement.pdf", path);
            assertEquals("1 {\"currentSize\":8192,\"totalSize\":20000}", page.get(0));
            // The file on disk under sDownloadPath holds exactly the served bytes.
            assertArrayEquals(pdf, Files.readAllBytes(new File(BaseInfo.sDownloadPath + "statement.pdf").toPath()));

            int n = page.size();
            new DownloadFileNative().call("download", "{\"url\":\"" + server.url("/gone") + "\",\"filename\":\"g.pdf\"}", callback);
            // A 404 answers code 2, looked for from the first answer after the earlier download.
            assertEquals("2 ", awaitAnswer(n, "2"));
            new DownloadFileNative().call("download", "{\"url\":\"" + server.url("/gone") + "\"}", callback);
            new DownloadFileNative().call("pause", "{}", callback);
            // Without filename the call answers DATA, and pause is not handled.
            assertEquals("[" + DATA + " , " + ACTION + " ]", page.subList(n + 1, n + 3).toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploaderPostsTheFileAndAnswersTheResponse() throws Exception {
        // The route answers only if the multipart body has the file under the given part name with
        // its original filename and contents, plus each params entry as a form field, and it
        // echoes the token header.
        LocalServer server = new LocalServer().route("/upload", exchange -> {
            String body = LocalServer.body(exchange);
            boolean parts = body.contains("name=\"idcard\"; filename=\"card.jpg\"") && body.contains("front side")
                    && body.contains("name=\"userId\"") && body.contains("u42");
            LocalServer.replyJson(exchange, "{\"token\":\"" + exchange.getRequestHeaders().getFirst("token") + "\",\"parts\":" + parts + "}");
        }).route("/broken", exchange -> LocalServer.reply(exchange, 500, "text/plain", new byte[0]));
        try {
            File card = new File(BaseInfo.sDocPath + "card.jpg");
            card.getParentFile().mkdirs();
            Files.write(card.toPath(), "front side".getBytes(StandardCharsets.UTF_8));
            String upload = "{\"url\":\"" + server.url("/upload") + "\",\"filePath\":\"_doc/card.jpg\",\"name\":\"idcard\","
                    + "\"headers\":{\"token\":\"t1\"},\"params\":{\"userId\":\"u42\"}}";
            new UploadFileNative().call("upload", upload, callback);
            // The server's JSON reply comes back unchanged as the "response" string, showing both
            // the header and the parts arrived.
            assertEquals("{\"token\":\"t1\",\"parts\":true}", new JSONObject(awaitAnswer(0, "0").substring(2)).getString("response"));
            // UploadUtils is also called directly: the returned observable emits one value and
            // completes against the same route.
            UploadUtils.INSTANCE.uploadFile("idcard", server.url("/upload"), card, null, null).test().assertValueCount(1).assertComplete();

            new UploadFileNative().call("upload", upload.replace("/upload", "/broken"), callback);
            // A 500 from the broken route answers code 2.
            assertEquals("2 ", awaitAnswer(1, "2"));
            new UploadFileNative().call("upload", "{\"url\":\"" + server.url("/upload") + "\"}", callback);
            new UploadFileNative().call("cancel", "{}", callback);
            // Without filePath the upload answers DATA, and cancel is not handled.
            assertEquals("[" + DATA + " , " + ACTION + " ]", page.subList(2, 4).toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void ocrPhotographsTheIdCardAfterPermission() throws Exception {
        // With CAMERA and WRITE_EXTERNAL_STORAGE granted, recognizeIDCard starts CameraActivity at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new OCRNative().call("recognizeIDCard", "{\"direction\":\"2\"}", callback);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Running CameraActivity through setup is enough to produce the answer; no activity result
        // is fed back to the host, and the answer's RESULT_PATH names a non-empty photo file.
        Robolectric.buildActivity(CameraActivity.class, camera).setup();
        String photo = new JSONObject(answer(1).substring(2)).getString(CameraActivity.RESULT_PATH);
        assertTrue(new File(photo).length() > 0);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        new OCRNative().call("recognizeIDCard", "{\"direction\":\"1\"}", callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The denied result goes straight to PermissionHelper and answers 30001.
        PermissionHelper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        new OCRNative().call("recognizeIDCard", "{\"direction\":\"3\"}", callback);
        new OCRNative().call("recognizeIDCard", "{}", callback);
        new OCRNative().call("recognizeBankCard", "{\"direction\":\"1\"}", callback);
        // direction "3" and a missing direction answer DATA, while "1" and "2" got past the param
        // check above, and recognizeBankCard is not handled.
        assertEquals("[30001 , " + DATA + " , " + DATA + " , " + ACTION + " ]", page.subList(1, 5).toString());
    }

    @Test
    public void systemInfoAnswersEachMethodsJson() throws Exception {
        // A second activity opened by a VIEW link is registered last, so SystemInfoNative reads
        // the launch type and arguments from it.
        FragmentActivity linked = Robolectric.buildActivity(FragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("foxbank://open?page=bill&id=7"))).setup().get();
        Platform.getInstance().registerActivity(linked);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        PreferencesUtil.getInstance().saveParam(AppUtils.H5_VERSION, "2.0.1");
        SystemInfoNative info = new SystemInfoNative();
        // getUUID is called twice so the two answers can be compared for a stable id; every call
        // answers at once, so page is read by index without polling.
        for (String action : new String[]{"getWifiOpenStatus", "getMacAddress", "getUUID", "getUUID", "getSystemInfo", "getSystemAppInfo", "getBattery"}) {
            info.call(action, "", callback);
        }
        assertEquals("0 {\"wifiEnabled\":true}", page.get(0));
        assertTrue(page.get(1).startsWith("0 {\"macAddress\":"));
        String uuid = new JSONObject(page.get(2).substring(2)).getString("uuid");
        // The uuid is 32 lowercase hex characters and the same on both calls.
        assertTrue(uuid.matches("[0-9a-f]{32}") && page.get(2).equals(page.get(3)));
        JSONObject system = new JSONObject(page.get(4).substring(2));
        assertEquals("Fox", system.getString("appName"));
        assertEquals("scheme", system.getString("launcher"));
        // The link's query parameters come back as a JSON object of strings, and launcher is
        // "scheme" for an app opened by a link.
        assertEquals("{\"page\":\"bill\",\"id\":\"7\"}", system.getJSONObject("arguments").toString());
        assertEquals("en_US", system.getString("language"));
        assertEquals(0, system.getJSONObject("safeAreaInsets").getDouble("top"), 0);
        JSONObject app = new JSONObject(page.get(5).substring(2));
        // getSystemAppInfo combines the app version, the saved web version and the same uuid as
        // deviceId.
        assertEquals("1.0.8 2.0.1 " + uuid, app.getString("appVersion") + " " + app.getString("webVersion") + " " + app.getString("deviceId"));
        // getBattery is not handled and answers ACTION.
        assertEquals(ACTION + " ", page.get(6));
    }

    @Test
    public void telephonyReadsTheSimAndCallsAfterPermission() throws Exception {
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // The shadow SIM values map to iccId, phoneNo, imsi and carrier in the answer, in that
        // order.
        sim.setSimSerialNumber("8986001");
        sim.setLine1Number("13800138000");
        sim.setSubscriberId("460001");
        sim.setSimOperatorName("China Mobile");
        new TelephonyNative().call("getSimInfo", "", callback);
        assertEquals("0 {\"iccId\":\"8986001\",\"phoneNo\":\"13800138000\",\"imsi\":\"460001\",\"carrier\":\"China Mobile\"}", answer(1));
        new TelephonyNative().call("call", "{\"phoneNumber\":\"95588\"}", callback);
        assertEquals("0 ", answer(2));
        // The ACTION_CALL intent with a tel: URI is started from the application, not from the
        // registered activity.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:95588", call.getAction() + " " + call.getData());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        new TelephonyNative().call("call", "{\"phoneNumber\":\"95588\"}", callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A denied CALL_PHONE result answers 52003, then a call without phoneNumber answers DATA
        // and sms is not handled.
        PermissionHelper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        new TelephonyNative().call("call", "{}", callback);
        new TelephonyNative().call("sms", "{}", callback);
        assertEquals("[52003 , " + DATA + " , " + ACTION + " ]", page.subList(2, 5).toString());
    }

    @Test
    public void faceVerifyAnswersTheColoursTheLivenessScreenShowed() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Frames move the clock by default, so the animations run through in setup; paused, they wait for Back.
            ShadowChoreographer.setPaused(i == 1);
            // Each run starts the liveness screen from the registered activity and builds it from
            // the intent that was started.
            new FaceNative().call("faceVerify", "", callback);
            Intent started = shadowOf(activity).getNextStartedActivity();
            FmpColorfulActivity face = Robolectric.buildActivity(FmpColorfulActivity.class, started).setup().get();
            if (i == 0) {
                assertTrue(face.isFinishing());
            } else {
                assertFalse(face.isFinishing());
                face.onBackPressed();
            }
            // The screen's result code and intent are handed back to the host, which is what makes
            // FaceNative answer.
            shadowOf(activity).receiveResult(started, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        }
        new FaceNative().call("faceCompare", "", callback);
        // The unpaused run answers the two colours shown, Back on the paused run answers CANCEL,
        // and faceCompare is not handled.
        assertEquals("[0 {\"colors\":[\"#FF0000\",\"#0000FF\"]}, " + CANCEL + " , " + ACTION + " ]", page.toString());
    }

    /** The first answer after the first {@code from} that starts with the prefix, once it has come. */
    String awaitAnswer(int from, String prefix) throws InterruptedException {
        // Polls up to 500 times at 10 ms for an answer starting with the prefix at index from or
        // later; unlike answer it neither idles the looper nor checks the count, and it throws an
        // AssertionError holding all answers on timeout.
        for (int i = 0; i < 500; i++) {
            // Iterating a synchronizedList requires holding its lock by hand, since background
            // threads may add answers during the scan.
            synchronized (page) {
                for (String answer : page.subList(from, page.size())) {
                    if (answer.startsWith(prefix)) {
                        return answer;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(page.toString());
    }
}
