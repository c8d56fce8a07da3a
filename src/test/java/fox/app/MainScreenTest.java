/*
 * Drives MainActivity under Robolectric from first start through the privacy dialog, the storage
 * request and a loaded page, then talks to the app's natives the way a page does. Requests go
 * through the bridge object the app registers as "__FOX_NATIVE_CALL__", and replies are read back
 * from the last script the app evaluated in the WebView. setUp makes the environment look like a
 * device and points the app at local servers. tearDown stops those servers and empties the shared
 * WebView dialog pool. start() sets the controller and activity fields that the other helpers
 * read, and a recreate test replaces them.
 */
package fox.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fox.app.startup.splash.SplashFragment;
import fox.app.test.ShakeUtils;
import fox.core.resource.utils.BaseInfo;
import fox.core.util.PreferencesUtil;
import fox.core.view.WebViewDialogPool;
import fox.core.view.WebViewFragment;
import localserver.LocalServer;

import static com.obnozo.trace.TraceAndHttpTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: start to the page, privacy, Back, the Webview module, dispatch, shake. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own upgrade, download, log
     * and page-URL endpoints.
     */
    private LocalServer server;
    /**
     * Set by start() and replaced after a recreate, because the lifecycle calls in several tests
     * go through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity starts, so the process list and router cache are already in
        // place when the app first reads them.
        HostSetup.asOnDevice(app);
        server = HostSetup.pointAtLocalServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // The pool is reached through getInstance(), so pop-up web views opened by one test would
        // otherwise still be in it for the next.
        WebViewDialogPool.getInstance().clear();
    }

    private void start() {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the tasks those steps posted, such as showing the privacy dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog was ever shown or the latest one is dismissed, which is how
        // tests check that the dialog is gone.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private void press(int button) {
        // Needs a showing privacy dialog, otherwise this throws NullPointerException. The idle
        // lets the click's posted work run before the next step.
        privacyDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView mainWebView() {
        List<WebView> out = new ArrayList<>();
        collect(activity.findViewById(R.id.webViewContainer), out);
        // Takes the first WebView found depth-first, or null while no page view has been added to
        // the container yet.
        return out.isEmpty() ? null : out.get(0);
    }

    private static void collect(View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A fresh install: agree, answer the storage request, and wait for the page. */
    private WebView agreeAndLoad() throws Exception {
        start();
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Answers the request with its own code and permissions and two GRANTED results, as the
        // system would when the user accepts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The page view is added and loaded asynchronously after the grant, so this polls until a
        // WebView exists with a URL.
        await(() -> mainWebView() != null && shadowOf(mainWebView()).getLastLoadedUrl() != null);
        WebView web = mainWebView();
        // Robolectric's WebView never loads anything itself, so the progress-100 and page-finished
        // callbacks are fired here by hand.
        HostSetup.pageLoaded(web);
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    /** What the page's callback got last: [callbackid, code, msg, data]. */
    private static JSONObject answer(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // 24 is the length of "__FOX_NATIVE_CALLBACK__(", and the last character dropped is the
        // closing parenthesis. For example, a script ending in
        // __FOX_NATIVE_CALLBACK__("cb2","0","","v") leaves "cb2","0","","v", which becomes a
        // four-element JSON array. If no script was evaluated this throws NullPointerException,
        // and a short script without the marker throws StringIndexOutOfBoundsException.
        String args = js.substring(js.lastIndexOf("__FOX_NATIVE_CALLBACK__(") + 24, js.length() - 1);
        org.json.JSONArray a = new org.json.JSONArray("[" + args + "]");
        return new JSONObject().put("id", a.getString(0)).put("code", a.getString(1)).put("msg", a.getString(2)).put("data", a.getString(3));
    }

    private static JSONObject call(WebView web, String classname, String action, String data, String id) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("__FOX_NATIVE_CALL__");
        JSONObject json = new JSONObject().put("classname", classname).put("action", action).put("data", data).put("callbackid", id);
        try {
            // The bridge is only known as Object here, so its public call(String) is found and
            // invoked by reflection. A native that throws is reported as an AssertionError naming
            // module.action, with the real cause attached.
            bridge.getClass().getMethod("call", String.class).invoke(bridge, json.toString());
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new AssertionError(classname + "." + action, e.getCause());
        }
        // Replies may be posted to the main thread, so the looper is drained before the last
        // script is read. If the native sent no reply, the script read is an earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        return answer(web);
    }

    @Test
    public void freshInstallReachesThePageAndChecksForUpgrades() throws Exception {
        WebView web = agreeAndLoad();
        assertEquals("file:///" + BaseInfo.sWwwPath + "index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("__FOX_NATIVE_CALL__"));
        // The splash fragment is removed only after the page is ready, so waiting for it orders
        // the checks below after start-up.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer) == null);
        // HostSetup records the path of every version request the local server receives, so this
        // proves the app asked for both the APK and the H5 version.
        await(() -> HostSetup.checks.contains("/app/upgrade"));
        await(() -> HostSetup.checks.contains("/upgrade/h5/version"));
        await(() -> HostSetup.collector.events.stream().anyMatch(e -> e.contains("Agreeprivate")));
        // The count must be exactly 1, so agreeing must send the Agreeprivate trace once and not
        // on every step.
        assertEquals(1, HostSetup.collector.events.stream().filter(e -> e.contains("Agreeprivate")).count());
        assertFalse((Boolean) PreferencesUtil.getInstance().getParam("isfirst", true));

        // A Storage round trip: setItem is given {"k":"v"} and getItem then returns "v" for key
        // "k".
        JSONObject answer = call(web, "Storage", "setItem", "{\"k\":\"v\"}", "cb1");
        assertEquals("0", answer.getString("code"));
        assertEquals("v", call(web, "Storage", "getItem", "k", "cb2").getString("data"));
    }

    @Test
    public void privacyDeclinedTwiceExitsAndReconsiderShowsItAgain() {
        start();
        press(DialogInterface.BUTTON_NEGATIVE);
        // After the first decline, the follow-up dialog's positive button shows the privacy text
        // again, which the title check confirms.
        press(DialogInterface.BUTTON_POSITIVE); // "view again"
        assertEquals(app.getString(com.device.nativeui.R.string.privacy_title), shadowOf(privacyDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_NEGATIVE); // decline and exit
        assertTrue(activity.isFinishing());
        // The default passed is false, so reading true means the first-run flag was stored as true
        // and the next start asks again.
        assertTrue((Boolean) PreferencesUtil.getInstance().getParam("isfirst", false));
        assertNull(mainWebView());
    }

    @Test
    public void laterStartSkipsTheDialog() {
        // Stores the first-run flag as false, as a user who already agreed would have it, so
        // start() goes straight to the page.
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        start();
        assertNull(privacyDialog());
        assertNotNull(mainWebView());
        // the boot answers after the user has left the splash
        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.splashContainer);
        // The activity is destroyed first, then the boot is cancelled and started again on the
        // detached splash fragment. The test passes as long as neither call throws.
        controller.pause().stop().destroy();
        splash.cancelBoot();
        splash.reBoot();
    }

    @Test
    public void recreatedScreenShowsItsPageOnce() throws Exception {
        String url = shadowOf(agreeAndLoad()).getLastLoadedUrl();
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        List<WebView> shown = new ArrayList<>();
        collect(activity.findViewById(R.id.webViewContainer), shown);
        // After recreate exactly one WebView may sit in the container; the one from the first
        // instance must not be shown again.
        assertEquals(1, shown.size());
        // a web fragment restored on its own loads its file page again
        ActivityController<FragmentActivity> other = Robolectric.buildActivity(FragmentActivity.class).setup();
        WebViewFragment page = new WebViewFragment();
        page.setStartUrl(url, true);
        // commitNow attaches the fragment at once, so its WebView exists before the host activity
        // is recreated.
        other.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        other.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The same list is reused, so index 0 is the main screen's view and index 1 is the
        // restored fragment's view.
        collect(other.get().findViewById(android.R.id.content), shown);
        assertEquals(url, shadowOf(shown.get(1)).getLastLoadedUrl());
    }

    @Test
    public void linksLoadInTheViewAndOnlyTheStartPageGetsTheCamera() throws Exception {
        WebView web = agreeAndLoad();
        // A false result means the WebView follows the link itself instead of the app sending it
        // elsewhere.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/about.html"));
        assertEquals("grant", ask(web, "file:///"));
        assertEquals("deny", ask(web, "https://www.example.com/"));
    }

    private static String ask(WebView web, String origin) {
        // A one-element array lets the anonymous request record which callback ran. It stays "" if
        // neither grant nor deny is called synchronously.
        String[] answer = {""};
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "grant"; }
            @Override public void deny() { answer[0] = "deny"; }
        });
        return answer[0];
    }

    @Test
    public void backClosesPopUpThenHistoryThenExits() throws Exception {
        WebView web = agreeAndLoad();
        // Opening "pop" shows its page in a dialog, which becomes the latest dialog.
        JSONObject open = call(web, "Webview", "open", "{\"url\":\"www/index.html\",\"id_wvobj\":\"pop\"}", "o1");
        assertEquals("0", open.getString("code"));
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both the key-down and the key-up are sent because the dialog reacts to the full press.
        // The module's "all" list below must then be empty.
        popUp.dispatchKeyEvent(back);
        popUp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popUp.isShowing());
        assertEquals("{\"webs\":[]}", call(web, "Webview", "all", "{}", "l").getString("data"));

        // With history available, Back goes back once in the page instead of leaving the screen.
        shadowOf(web).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);

        // With no history, the first Back only shows the exit tip, and a second Back finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(com.torlario.mobile.webview.R.string.web_back_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageListenerHearsEveryBackPress() throws Exception {
        WebView web = agreeAndLoad();
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            // Optimization level -1 runs Rhino in interpreted mode, so no bytecode is generated.
            js.setOptimizationLevel(-1);
            Scriptable page = js.initStandardObjects();
            // Making "window" the global scope lets the UMD bundle attach foxsdk where the page
            // script can reach it.
            page.put("window", page, page);
            page.put("__FOX_NATIVE_CALL__", page, org.mozilla.javascript.Context.javaToJS(shadowOf(web).getJavascriptInterface("__FOX_NATIVE_CALL__"), page));
            js.evaluateReader(page, new InputStreamReader(app.getAssets().open("version/sdkjs/fox.sdk.umd.js")), "foxsdk.js", 1, null);
            js.evaluateString(page, "var heard = 0; foxsdk.call('EventListener', 'addEventListener', {eventName: 'backbutton'}, function () { heard++; });", "page", 1, null);
            shadowOf(web).setCanGoBack(true);
            for (int i = 0; i < 2; i++) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                shadowOf(Looper.getMainLooper()).idle();
                // Each Back makes the app evaluate a script in the WebView. Feeding that script to
                // Rhino runs the page listener, so two presses must count 2, showing the listener
                // survives its first event.
                js.evaluateString(page, shadowOf(web).getLastEvaluatedJavascript(), "app", 1, null);
            }
            assertEquals(2, ((Number) page.get("heard", page)).intValue());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void webviewModuleOpensShowsHidesAndCloses() throws Exception {
        WebView web = agreeAndLoad();
        String style = "\"style\":{\"width\":\"200\",\"height\":\"300\"}";
        // Creates web view "a" at 200 by 300. It is not visible until "show" is called.
        assertEquals("0", call(web, "Webview", "create", "{\"url\":\"www/index.html\",\"id_wvobj\":\"a\"," + style + "}", "c").getString("code"));
        assertEquals("0", call(web, "Webview", "show", "{\"id_wvobj\":\"a\"}", "s").getString("code"));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("0", call(web, "Webview", "hide", "{\"id_wvobj\":\"a\"}", "h").getString("code"));
        assertFalse(shown.isShowing());
        // A hidden view is still listed by "all"; only "close" removes it.
        assertTrue(call(web, "Webview", "all", "{}", "l").getString("data").contains("a"));
        assertEquals("0", call(web, "Webview", "close", "{\"id_wvobj\":\"a\"}", "x").getString("code"));
        // After "close" the id is unknown, so show fails. A create without a url fails too.
        assertNotEquals("0", call(web, "Webview", "show", "{\"id_wvobj\":\"a\"}", "s2").getString("code"));
        assertNotEquals("0", call(web, "Webview", "create", "{\"id_wvobj\":\"b\"}", "c2").getString("code"));
    }

    @Test
    public void everyModuleNameReachesItsNative() throws Exception {
        WebView web = agreeAndLoad();
        for (String name : Arrays.asList("EventListener", "SystemInfo", "File", "FileOperator", "Request", "Media", "Camera",
                "Gallery", "Push", "Storage", "PastBoard", "Keyboard", "Location", "Platform", "Screen", "Telephony",
                "ActionSheet", "Loading", "Toast", "Zip", "BarCode", "Application", "PasswordKeyboard", "Share", "OCR",
                "Face", "TouchId", "Downloader", "Uploader", "Contacts", "Webview", "Voice", "aliyun", "customer",
                "webankFaceverify", "deviceFingerprint", "ZXBalanceEnquiry", "zxjr", "ServiceNotification")) {
            try {
                // Each module gets an action it does not have. The only failure counted is the
                // dispatcher reporting the class as not found.
                call(web, name, "noSuchAction", "{}", "id_" + name);
            } catch (StringIndexOutOfBoundsException | NullPointerException ignored) {
                // a native that does not answer an unknown action
            } catch (AssertionError reached) {
                // a native that fails on these parameters: it was reached
            }
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // The check requires this call's own id, so a reply left over from an earlier module
            // cannot fail the test.
            assertFalse(name, js != null && js.contains("\"id_" + name + "\"") && js.contains("not found"));
        }
        assertEquals("{\"exists\":false}", call(web, "FileOperator", "exists", "{\"path\":\"_doc/none.txt\"}", "f").getString("data"));
        // An empty class name, an empty action and an unknown module all answer with code 2, and
        // the unknown module also gets the message checked below.
        assertEquals("2", call(web, "", "get", "{}", "e1").getString("code"));
        assertEquals("2", call(web, "Storage", "", "{}", "e2").getString("code"));
        JSONObject unknown = call(web, "NoSuchModule", "get", "{}", "e3");
        assertEquals("2", unknown.getString("code"));
        assertEquals("not found class name.", unknown.getString("msg"));
    }

    @Test
    public void pageCapturesItsWholeLength() throws Exception {
        WebView web = agreeAndLoad();
        // Writing the capture file needs storage permission, granted here on the application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // isLong "1" asks for the whole page. The file under "_doc/" is then found in
        // BaseInfo.sDocPath.
        assertEquals("0", call(web, "Application", "capture", "{\"path\":\"_doc/page.png\",\"isLong\":\"1\"}", "c").getString("code"));
        assertTrue(new java.io.File(BaseInfo.sDocPath, "page.png").length() > 0);
    }

    @Test
    public void shakeSwitchesThePageInDebugBuilds() throws Exception {
        WebView first = agreeAndLoad();
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer must exist before ShakeUtils is set up, or getDefaultSensor has none
        // to give.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeUtils.init(activity, fragment -> { });
        controller.pause().resume();
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{20, 0, 9.8f}).build();
        shadowSensors.sendSensorEventToListeners(event);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText url = find(dialog.getWindow().getDecorView(), EditText.class);
        url.setText("https://page.example/next/");
        find(dialog.getWindow().getDecorView(), android.widget.Button.class, "Go").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new URL loads in a new WebView rather than the first one.
        assertNotSame(first, mainWebView());
        assertEquals("https://page.example/next/", shadowOf(mainWebView()).getLastLoadedUrl());
        // The stored history holds the URL without its trailing slash followed by a quote, so the
        // saved entry drops that slash.
        assertTrue(((String) PreferencesUtil.getInstance().getParam("webHistoryUrl", "")).contains("https://page.example/next\""));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String... text) {
        // With no text given, any view of the type matches. With text, the view must be a TextView
        // whose text equals text[0]. The search is depth-first and returns null if nothing
        // matches.
        if (type.isInstance(view) && (text.length == 0 || text[0].contentEquals(((TextView) view).getText()))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
