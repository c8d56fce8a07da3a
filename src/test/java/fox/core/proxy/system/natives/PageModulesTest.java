/*
 * Calls many bridge natives directly, each with a callback that records "callbackId code payload"
 * into page. The tests then check those strings and the Android state the native changed. Each
 * test builds the shadows it needs: permission grants or answers to the last permission prompt,
 * content providers serving fixed rows, broadcasts and content-change notifications, a local HTTP
 * server, and text-to-speech engines. Error codes are checked in a batch at the end of most tests
 * by comparing the last few answers with an expected list. setUp registers a built BaseActivity
 * with Platform so the natives can reach a screen, and tearDown unregisters it.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;

import com.obnozo.iflytek.SpeechApplication;
import com.obnozo.jpush.JpushApplication;
import com.obnozo.trace.TraceAndHttpTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fox.core.ICallback;
import fox.core.IWebViewManager;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.plugin_finger.PluginFingerManger;
import fox.core.proxy.system.tts.SystemTTS;
import fox.core.resource.utils.BaseInfo;
import localserver.LocalServer;

import static org.junit.Assert.*;

/** The bridge modules whose native exists, each called as YUModuleManager calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageModulesTest {
    /** What the page gets: "callbackId code payload" per answer. */
    private final List<String> page = new ArrayList<>();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Platform.getInstance().setApplication(app);
        Platform.getInstance().initUIEventExecutor();
        BaseInfo.initPath();
        // The activity is registered, but unlike NativeTestBase it is not set as the base
        // activity.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Platform.getInstance().registerActivity(activity);
    }

    @After
    public void tearDown() {
        Platform.getInstance().unRegisterActivity(activity);
    }

    /**
     * Each call gets its own callback bound to an id, so answers from several calls share one list
     * and stay distinguishable. The id can differ from the one passed to call, as with "x" and
     * "rm" in the remove checks.
     */
    private ICallback page(String callbackId) {
        return (code, msg, payload) -> page.add(callbackId + " " + code + " " + payload);
    }

    private String last() {
        // Throws if nothing has answered yet.
        return page.get(page.size() - 1);
    }

    private void grant(String... permissions) {
        Shadows.shadowOf(app).grantPermissions(permissions);
    }

    private void answerPermission(boolean granted) {
        // Answers the most recent permission prompt for every permission it asked for. 0 means
        // granted and -1 means denied, matching the PackageManager constants.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? 0 : -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private Intent nextStarted() {
        // Returns null when no start is pending, which the customer test relies on to show no chat
        // was opened.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** A content provider answering each path with the rows given for it. */
    public static class Rows extends ContentProvider {
        /**
         * Keyed by URI path only.
         */
        final Map<String, MatrixCursor> cursors = new HashMap<>();

        /**
         * Adds every row at once, then returns this, so several paths can be chained on one
         * provider.
         */
        Rows with(String path, String[] columns, Object[]... rows) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            cursors.put(path, cursor);
            return this;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort order are ignored. An unknown path returns null.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return cursors.get(uri.getPath()); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void eventListenerRegistersNetChangeAndRemoves() throws Exception {
        EventListenerNative events = new EventListenerNative();
        // Registering answers nothing yet. The connectivity broadcast then produces the answer,
        // and the shadow's default active network is mobile.
        events.call("addEventListener", "{\"eventName\":\"netChange\"}", "cb1", page("cb1"));
        assertTrue(page.isEmpty());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("cb1 0 {\"type\":\"mobile\"}", last());

        // Registering the same event for the same callback id again answers 25001. An unsupported
        // event answers 25002, and the overload with no callback id answers 2.
        events.call("addEventListener", "{\"eventName\":\"netChange\"}", "cb1", page("cb1"));
        assertEquals("cb1 25001 {}", last());
        events.call("addEventListener", "{\"eventName\":\"shake\"}", "cb2", page("cb2"));
        assertEquals("cb2 25002 {}", last());
        events.call("addEventListener", "{\"eventName\":\"netChange\"}", page("cb3"));
        assertEquals("cb3 2 {}", last());
        events.call("addEventListener", "", "cb4", page("cb4"));
        events.call("removeEventListener", "{bad", "cb4", page("cb4"));
        // Empty params and unparseable JSON both answer 2.
        assertEquals("[cb4 2 {}, cb4 2 {}]", page.subList(page.size() - 2, page.size()).toString());

        // Removal is by event name plus callback id. The first removal answers 0, and a second
        // answer of 2 shows the listener is gone.
        events.call("removeEventListener", "{\"eventName\":\"netChange\",\"callbackid\":\"cb1\"}", "x", page("rm"));
        assertEquals("rm 0 {}", last());
        events.call("removeEventListener", "{\"eventName\":\"netChange\",\"callbackid\":\"cb1\"}", "x", page("rm"));
        assertEquals("rm 2 {}", last());
        int answers = page.size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // No new answer after the broadcast confirms the receiver no longer reports to cb1.
        assertEquals(answers, page.size());
    }

    @Test
    public void storageKeepsItemsAndReadsLocalUser() throws Exception {
        StorageNative storage = new StorageNative();
        // setItem stores each key of the object and answers with an empty payload.
        storage.call("setItem", "{\"token\":\"t1\",\"name\":\"fox\"}", page("s"));
        storage.call("getItem", "token", page("g"));
        assertEquals("[s 0 , g 0 t1]", page.toString());
        storage.call("removeItem", "token", page("r"));
        storage.call("getItem", "token", page("g"));
        // A removed key reads back as an empty payload with code 0, not as an error.
        assertEquals("g 0 ", last());
        storage.call("clear", "", page("c"));
        storage.call("getItem", "name", page("g"));
        assertEquals("g 0 ", last());

        // The login state comes from the "APP_FILE" preferences, keys userid and isLogin, which
        // are written before the call.
        activity.getSharedPreferences("APP_FILE", Context.MODE_PRIVATE).edit().putString("userid", "u7").putString("isLogin", "1").apply();
        storage.call("getLocalUserInfo", "", page("u"));
        assertTrue(last(), last().contains("\"hasLogin\":\"1\"") && last().contains("\"userInfo\":{\"userId\":\"u7\"}"));

        storage.call("getItem", "", page("e"));
        storage.call("setItem", "{}", page("e"));
        storage.call("setItem", "{bad", page("e"));
        storage.call("pop", "k", page("e"));
        // An empty key or an empty object answers 20001, unparseable JSON answers 20002, and the
        // unknown method "pop" answers 2.
        assertEquals("[e 20001 , e 20001 , e 20002 , e 2 ]", page.subList(page.size() - 4, page.size()).toString());
    }

    @Test
    public void screenSetsWindowAndReportsScreenshots() {
        ScreenBrightNative screen = new ScreenBrightNative();
        screen.call("setBrightness", "{\"value\":0.5}", "b", page("b"));
        screen.call("getBrightness", "", "b", page("b"));
        // Brightness is written to the window attributes, and getBrightness reads it back as value
        // 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("b 0 {\"value\":0.5}", last());
        screen.call("setWakelock", "{\"keepScreenOn\":true}", "w", page("w"));
        screen.call("forbidScreenshot", "", "f", page("f"));
        int flags = activity.getWindow().getAttributes().flags;
        // The wakelock and screenshot calls work through window flags: KEEP_SCREEN_ON and SECURE
        // are both set, and allowScreenshot clears SECURE again.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 && (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        screen.call("allowScreenshot", "", "f", page("f"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // The media provider serves a single image row whose path lies in a Screenshots folder.
        // page is cleared after registering, so only the event remains.
        Rows media = Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        media.with(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(), new String[]{MediaStore.Images.Media.DATA},
                new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_1.png"});
        screen.call("onUserCaptureScreen", "{\"eventName\":\"userCaptureScreen\"}", "shot", page("shot"));
        page.clear();
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        // A change notification on the external images URI yields one answer with code 1 and an
        // empty payload.
        assertEquals("[shot 1 ]", page.toString());
        screen.call("offUserCaptureScreen", "{\"callbackid\":\"shot\"}", "off", page("off"));
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        // After offUserCaptureScreen, a further notification adds only the off call's own answer.
        assertEquals("[shot 1 , off 0 ]", page.toString());

        screen.call("setBrightness", "", "e", page("e"));
        screen.call("setWakelock", "{}", "e", page("e"));
        screen.call("setBrightness", "{bad", "e", page("e"));
        screen.call("dim", "{}", "e", page("e"));
        // Empty params answer 28001, unparseable params answer 28002, and the unknown method "dim"
        // answers 2.
        assertEquals("[e 28001 , e 28001 , e 28002 , e 2 ]", page.subList(page.size() - 4, page.size()).toString());
    }

    @Test
    public void applicationOpensDialsCapturesAndReadsLauncher() throws Exception {
        ApplicationNative application = new ApplicationNative();
        application.call("openURL", "https://example.com/a", page("u"));
        assertEquals("u 0 ", last());
        // openURL starts an intent whose data is the URL unchanged.
        assertEquals("https://example.com/a", nextStarted().getDataString());
        File doc = new File(BaseInfo.sDocPath, "a.pdf");
        doc.getParentFile().mkdirs();
        assertTrue(doc.createNewFile());
        application.call("openFile", "_doc/a.pdf", page("f"));
        Intent view = nextStarted();
        // A _doc path resolves under sDocPath and is shared through the file provider. The MIME
        // type follows the .pdf extension.
        assertEquals("content://fox.app.share.fileProvider/files/doc/a.pdf application/pdf", view.getDataString() + " " + view.getType());
        List<String> windows = new ArrayList<>();
        // The web-view manager is a dynamic proxy that records each method name with its first
        // argument, so the window push can be checked without a real WebView.
        Platform.getInstance().setWebViewManager((IWebViewManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IWebViewManager.class}, (proxy, method, args) -> windows.add(method.getName() + " " + args[0])));
        application.call("openWeb", "https://example.com/w", page("w"));
        assertEquals("[pushNewWebWindow https://example.com/w]", windows.toString());

        application.call("dial", "10086", page("d"));
        // The first dial prompts for permission, and refusing it answers 52003.
        answerPermission(false);
        assertEquals("d 52003 ", last());
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With CALL_PHONE granted, dial answers 0 and starts a tel: intent for the number.
        application.call("dial", "10086", page("d"));
        assertEquals("d 0 ", last());
        assertEquals("tel:10086", nextStarted().getDataString());

        application.call("capture", "{\"path\":\"_doc/shot.png\",\"left\":0,\"top\":0,\"right\":10,\"bottom\":10}", page("c"));
        // Idles so the capture posted to the main looper has written the 10x10 region to the file
        // before it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("c 0 ", last());
        assertTrue(new File(BaseInfo.sDocPath, "shot.png").length() > 0);

        // The launcher parameters come from the activity's intent. A view intent with a
        // custom-scheme URI gives launcher "scheme", with its query parameters as arguments, so
        // id=7 becomes {"id":"7"}.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("foxapp://open?id=7")));
        application.call("getLauncherPram", "", page("l"));
        assertEquals("l 0 {\"launcher\":\"scheme\",\"arguments\":{\"id\":\"7\"}}", last());

        page.clear();
        application.call("openURL", "", page("e"));
        application.call("openURL", "ftp://x", page("e"));
        application.call("openFile", "_doc/none.pdf", page("e"));
        application.call("dial", "", page("e"));
        application.call("capture", "{\"isLong\":\"0\"}", page("e"));
        application.call("capture", "{\"path\":\"_doc/x.png\",\"isLong\":\"2\"}", page("e"));
        // In order: an empty URL answers 26001, the ftp URL 26002, a missing file 26002, an empty
        // number 26002, a capture with no path 26001, and isLong "2" 26002.
        assertEquals("[e 26001 , e 26002 , e 26002 , e 26002 , e 26001 , e 26002 ]", page.toString());
    }

    @Test
    public void contactsListsAndPicksAfterPermission() {
        ContactsNative contacts = new ContactsNative();
        contacts.call("getAddressBook", "", page("a"));
        answerPermission(false);
        // Refusing READ_CONTACTS answers 21002.
        assertEquals("a 21002 ", last());

        grant(Manifest.permission.READ_CONTACTS);
        String[] data = {"contact_id", "mimetype", "display_name", "data1", "data2", "data3"};
        // Data rows are grouped by contact_id, and the mimetype decides which field a row fills.
        // The expected name "Zhang" is data3 of contact 1's name row, and contact 2's nickname is
        // data1 of its nickname row.
        Robolectric.setupContentProvider(Rows.class, "com.android.contacts")
                .with("/data", data,
                        new Object[]{1, "vnd.android.cursor.item/name", "San Zhang", "San Zhang", "San", "Zhang"},
                        new Object[]{1, "vnd.android.cursor.item/phone_v2", "San Zhang", "138 0013-8000", "2", null},
                        new Object[]{2, "vnd.android.cursor.item/nickname", "Li", "Xiao Li", null, null})
                .with("/contacts/1", new String[]{"display_name", "_id"}, new Object[]{"San Zhang", 1})
                .with("/data/phones", new String[]{"data1"}, new Object[]{"138 0013-8000"});
        contacts.call("getAddressBook", "", page("a"));
        // Contact 2 has no phone row, so iphoneNums comes back as an empty string rather than an
        // array.
        assertEquals("a 0 [{\"id\":\"1\",\"name\":\"Zhang\",\"nickname\":\"\",\"displayName\":\"San Zhang\",\"iphoneNums\":[\"138 0013-8000\"]},"
                + "{\"id\":\"2\",\"name\":\"\",\"nickname\":\"Xiao Li\",\"displayName\":\"Li\",\"iphoneNums\":\"\"}]", last());

        contacts.call("pickAddressBook", "", page("p"));
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact URI leads the native to the /contacts/1 and /data/phones rows served
        // above.
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        // The number is returned with spaces and the dash removed, so "138 0013-8000" becomes
        // "13800138000".
        assertEquals("p 0 [{\"displayName\":\"San Zhang\",\"iphoneNums\":[\"13800138000\"]}]", last());
        contacts.call("pickAddressBook", "", page("p"));
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled pick answers 21001, and the unknown method "sync" answers 2.
        assertEquals("p 21001 ", last());
        contacts.call("sync", "", page("e"));
        assertEquals("e 2 ", last());
    }

    @Test
    public void serviceNotificationReportsStatusAndOpensSettings() {
        ServiceNotificationNative notification = new ServiceNotificationNative();
        notification.call("getNotificationStatus", "", page("n"));
        // Notifications are enabled by default in the shadow, which answers code 0 with payload 1.
        // After disabling them the answer is code 2 with payload 0.
        assertEquals("n 0 1", last());
        Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        notification.call("getNotificationStatus", "", page("n"));
        assertEquals("n 2 0", last());
        notification.call("jumpNotificationSetting", "", page("j"));
        assertEquals("j 0 1", last());
        // Opening the settings answers 1 and starts the app notification settings screen.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void webankFaceVerifySignsInAndAnswersTheOrder() throws Exception {
        WebankFaceverifyNativie face = new WebankFaceverifyNativie();
        String order = "{\"orderNo\":\"o1\",\"apiVersion\":\"1.0.0\",\"appId\":\"IDA1\",\"sign\":\"s1\",\"faceId\":\"f1\","
                + "\"userId\":\"u1\",\"nonceStr\":\"n1\",\"licence\":\"l1\"}";
        face.call("faceVerifyService", order, page("v"));
        answerPermission(false);
        // With camera and storage refused, verification answers 111000.
        assertEquals("v 111000 ", last());
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        face.call("faceVerifyService", order, page("v"));
        // On success only orderNo and sign are echoed back, under underscore-prefixed keys.
        assertEquals("v 0 {\"_orderNo\":\"o1\",\"_sign\":\"s1\"}", last());
        face.call("faceVerifyService", "", page("e"));
        face.call("faceVerifyService", "{bad", page("e"));
        face.call("faceVerifyService", "{\"orderNo\":\"o1\"}", page("e"));
        // Empty, unparseable and incomplete orders all answer 111000.
        assertEquals("[e 111000 , e 111000 , e 111000 ]", page.subList(page.size() - 3, page.size()).toString());
    }

    @Test
    public void requestAnswersWithTheServerJsonEscaped() throws Exception {
        // The /echo route replies with a JSON object that embeds the request body it received, so
        // the answer shows what the native sent.
        LocalServer server = new LocalServer().route("/echo",
                e -> LocalServer.replyJson(e, "{\"name\":\"\u72d0\",\"got\":" + LocalServer.body(e) + "}"));
        try {
            // The app is started with the gateway address pointing at this local server.
            TraceAndHttpTest.startApp("address_gateway_new=" + server.url("/") + "\n");
            HttpRequestNative request = new HttpRequestNative();
            request.call("request", "{\"url\":\"" + server.url("/echo") + "\",\"method\":\"POST\",\"parameter\":{\"a\":1}}", page("r"));
            // The request answers on another thread, so the test waits for a success answer.
            TraceAndHttpTest.await(() -> !page.isEmpty() && last().startsWith("r 0"));
            assertTrue(last(), last().contains("\"data\":{\"name\":\"\\u72d0\",\"got\":{\"a\":1}}"));
            request.call("request", "", page("e"));
            request.call("doCancel", "{}", page("e"));
            request.call("send", "{}", page("e"));
            // Empty params for request and for doCancel both answer 24001, and the unknown method
            // "send" answers 2. Error payloads here are "{}".
            assertEquals("[e 24001 {}, e 24001 {}, e 2 {}]", page.subList(page.size() - 3, page.size()).toString());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void pushCreatesRemovesAndNamesThisDevice() throws Exception {
        // The push module is initialised on the application before any push call.
        JpushApplication.INSTANCE.onCreate(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushNative push = new PushNative();
        push.call("createMessage", "{\"title\":\"T\",\"content\":\"C\",\"payload\":\"p\"}", page("m"));
        // The first message is given id 1, and the posted notification's text is the content.
        assertEquals("m 0 {\"id\":1,\"title\":\"T\",\"content\":\"C\",\"payload\":\"p\"}", last());
        assertEquals("C", Shadows.shadowOf(notifications).getNotification(1).extras.getString("android.text"));
        push.call("getAllMessage", "", page("a"));
        assertTrue(last(), last().startsWith("a 0 [{\"id\":1,"));
        push.call("remove", "1", page("r"));
        push.call("remove", "1", page("r"));
        push.call("remove", "x", page("r"));
        // Removing id 1 twice answers true the first time and 22003 the second. A non-numeric id
        // answers 22001, and no notifications are left afterwards.
        assertEquals("[r 0 {\"result\":true}, r 22003 , r 22001 ]", page.subList(page.size() - 3, page.size()).toString());
        assertEquals(0, Shadows.shadowOf(notifications).size());

        push.call("getClientInfo", "", page("c"));
        // The client id is lowercase hexadecimal.
        assertTrue(last(), last().matches("c 0 \\{\"clientid\":\"[0-9a-f]+\"}"));
        push.call("setAlias", "{\"alias\":\"u7\"}", page("s"));
        // The alias is kept in shared preferences, and deleteAlias removes the key entirely rather
        // than blanking it.
        assertEquals("u7", app.getSharedPreferences("jpush_stand_in", 0).getString("alias", null));
        push.call("deleteAlias", "", page("d"));
        assertFalse(app.getSharedPreferences("jpush_stand_in", 0).contains("alias"));

        page.clear();
        push.call("createMessage", "{}", page("e"));
        push.call("setAlias", "{}", page("e"));
        push.call("setAutoNotification", "{bad", page("e"));
        push.call("subscribe", "", page("e"));
        // In order: an empty message answers 22001, an alias with no value 22002, unparseable
        // auto-notification params 22001 with a result object, and the unknown method "subscribe"
        // 10001.
        assertEquals("[e 22001 , e 22002 , e 22001 {\"result\":false,\"msg\":\"\"}, e 10001 ]", page.toString());
    }

    @Test
    public void customerOpensTheChatWithTheWorkOrder() {
        JpushApplication.INSTANCE.onCreate(app);
        CustomerNative customer = new CustomerNative();
        String keys = "\"sdkToken\":\"s1\",\"customerToken\":\"c1\",\"type\":\"1\",\"domain\":\"d.udesk.cn\",\"AppId\":\"i1\",\"Appkey\":\"k1\"";
        customer.call("manualService", "{" + keys + ",\"name\":\"Fox\",\"createTime\":\"0\"}", page("c"));
        assertEquals("c 0 ", last());
        // A successful manual service starts the chat screen with the given name as the nick_name
        // extra.
        assertEquals("Fox", nextStarted().getStringExtra("nick_name"));
        // The chat library's register id equals the registration id kept by the push module.
        assertEquals(app.getSharedPreferences("jpush_stand_in", 0).getString("registration_id", ""),
                cn.udesk.UdeskSDKManager.getInstance().getRegisterId(app));
        page.clear();
        customer.call("manualService", "", page("e"));
        customer.call("manualService", "{\"sdkToken\":\"s1\"}", page("e"));
        customer.call("manualService", "{" + keys + ",\"gettime\":\"soon\"}", page("e"));
        customer.call("autoService", "{}", page("e"));
        // Empty params and incomplete tokens answer _SPXT00010, and the unknown method
        // "autoService" answers 2. Two bad calls give two answers here, a non-numeric gettime is
        // among the failing calls, and none of the calls starts a screen.
        assertEquals("[e _SPXT00010 , e _SPXT00010 , e 2 ]", page.toString());
        assertNull(nextStarted());
    }

    @Test
    public void voiceSpeaksThroughIflytekOrTheSystemEngine() throws Exception {
        new SpeechApplication().onCreate(app);
        VoiceNative voice = new VoiceNative();
        // With voiceType "0", speech goes through a TextToSpeech instance that only speaks once
        // the test fires its init listener with SUCCESS. The spoken text is then the content
        // unchanged.
        voice.call("speaking", "{\"content\":\"到账100元\",\"voiceType\":{\"android\":\"0\"}}", page("x"));
        // the engine answers that it is up, as a device's does
        ShadowTextToSpeech engine = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        assertEquals("到账100元", engine.getLastSpokenText());
        assertEquals("x 0 ", last());

        // The manufacturer and Chinese locale availability are set before SystemTTS's engine
        // reports ready, so the voiceType "1" call finds the engine up.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        Shadows.shadowOf(SystemTTS.getInstance(app).getTextToSpeech()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        voice.call("speaking", "{\"content\":\"到账5元\",\"voiceType\":{\"android\":\"1\"}}", page("s"));
        ShadowLooper.idleMainLooper();
        assertEquals("到账5元", Shadows.shadowOf(SystemTTS.getInstance(app).getTextToSpeech()).getLastSpokenText());
        assertEquals("s 0 ", last());

        page.clear();
        voice.call("speaking", "{\"content\":\"\"}", page("e"));
        voice.call("speaking", "{bad", page("e"));
        voice.call("mute", "{}", page("e"));
        // Empty content answers 23001, and unparseable params and the unknown method "mute" both
        // answer 2.
        assertEquals("[e 23001 , e 2 , e 2 ]", page.toString());
    }

    @Test
    public void deviceFingerprintGivesATokenAfterPermission() throws Exception {
        PluginFingerManger.init(app);
        DeviceFingerPrintNative fingerprint = new DeviceFingerPrintNative();
        String params = "{\"appId\":\"a1\",\"userId\":\"u1\",\"riskManageUrl\":\"http://127.0.0.1/risk\"}";
        fingerprint.call("deviceFingerprintService", params, page("f"));
        answerPermission(false);
        // Refusing the permissions answers 2 with the payload "null".
        assertEquals("f 2 null", last());
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        fingerprint.call("deviceFingerprintService", params, page("f"));
        // The token is produced asynchronously and is 64 lowercase hex characters.
        TraceAndHttpTest.await(() -> last().startsWith("f 0"));
        assertTrue(last(), last().matches("f 0 \\{\"token\":\"[0-9a-f]{64}\"}"));

        page.clear();
        fingerprint.call("deviceFingerprintService", params.replace("a1", ""), page("e"));
        // The first bad call's answer is awaited before the next calls are made.
        TraceAndHttpTest.await(() -> !page.isEmpty());
        fingerprint.call("deviceFingerprintService", "{\"appId\":\"a1\"}", page("e"));
        fingerprint.call("collect", params, page("e"));
        new PluginFingerNative().call("deviceFingerprintService", "{bad", page("e"));
        // An empty appId and the parameters holding only appId answer 2 with "null", and 10002 is
        // the last answer recorded.
        assertEquals("[e 2 null, e 2 null, e 10002 ]", page.toString());
    }
}
