/*
 * Runs the app interactively under Robolectric. main runs the single run() test through JUnit;
 * run() launches the app's launcher activity, then reads commands from stdin as the user, the page
 * or the outside world, and prints what the app shows, loads, speaks, toasts, requests and writes.
 * Each command is followed by settle, which pumps the main looper until the app is quiet. While
 * pumping it hosts the app's own started screens, prints permission dialogs and other apps'
 * screens as waiting for an answer, and passes results back from finished screens. Shadows and a
 * content provider supply faces, geocoding and contacts. The restart command saves the data folder
 * and granted permissions, ends the loop, and main starts a fresh JVM that restores them.
 */
package fox.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fox.core.resource.FileAccessor;
import fox.core.security.sign.MD5Util;
import localserver.Download;
import localserver.LocalServer;
import win.smartown.android.library.certificateCamera.CameraActivity;

/**
 * The app's host for the README's start command (not a test): starts the app as a launcher would
 * on a phone, then takes one command a line on stdin, as the user, the page or the outside world,
 * and prints what the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Faces.class, AppHost.Places.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {
    // The action of the system's permission request intent: started() prints it as a dialog and
    // answerPermissions answers it.
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /** The folder where an ended process left the phone's files and the app's granted permissions: set as RESTART, read as KEPT. */
    private static final String KEPT = "apphost.kept";
    // Set by the restart command; being set both ends run()'s loop and tells main to start the
    // next process.
    private static final String RESTART = "apphost.restart";
    private Application app;
    // Each screen launched, oldest first; top() is the last one not finishing, and settle drops
    // finished ones.
    private final List<Activity> activities = new ArrayList<>();
    // The controller each screen was built with, which home and return use to drive its lifecycle.
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** Each screen started for a result that has not answered yet, with the screen that waits for it. */
    private final Map<Intent, Activity> waiting = new LinkedHashMap<>();
    // A hosted screen started for a result, with the intent that started it; when it finishes,
    // settle hands its result to the screen in waiting for that intent.
    private final Map<Activity, Intent> startedBy = new HashMap<>();
    // The last loaded URL seen for each web view, so report prints each load only once.
    private final Map<WebView, String> urls = new HashMap<>();
    /** The page each web view shows: the current entry of its history. */
    private final Map<WebView, String> pages = new HashMap<>();
    // Each file's last-modified time plus length at the last snapshot; any change in that sum
    // marks the file as changed.
    private final Map<String, Long> files = new HashMap<>();
    private LocalServer server;
    // The first launched screen; settle reads started activities through its shadow.
    private Activity first;
    // The speech engine instance already seen, so its init listener is called once per instance.
    private TextToSpeech engine;
    // Toasts, dialogs and server requests already reported; report prints only the ones past these
    // counts.
    private int toasts;
    // Lines printed through out(); report compares it before and after to tell whether anything
    // happened.
    private int printed;
    private int dialogs;
    private int requests;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs the run() test; each failure's trace goes to stderr.
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // RESTART is set only by the restart command; without it the exit code tells whether the
        // run succeeded.
        String kept = System.getProperty(RESTART);
        if (kept == null) {
            System.exit(result.wasSuccessful() ? 0 : 1);
        }
        // the app's process has ended: a new one starts, and what is left of this one keeps quiet
        List<String> command = new ArrayList<>(Collections.singletonList(ProcessHandle.current().info().command().orElse("java")));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-D" + KEPT + "=" + kept, "-cp", System.getProperty("java.class.path"), AppHost.class.getName()));
        // inheritIO gives the child this process's stdin; since run() reads stdin a byte at a
        // time, the lines after restart are still unread for it.
        java.lang.Process next = new ProcessBuilder(command).inheritIO().start();
        // This JVM's output is silenced so only the child prints, and the child's exit code
        // becomes this one's.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        System.exit(next.waitFor());
    }

    /** The phone's face detector: in each picture it finds the face put before the camera, if any. */
    @Implements(FaceDetector.class)
    public static class Faces {
        /**
         * Null means no face: fft_detect then reports 0 faces, otherwise exactly one face with
         * this confidence.
         */
        static Float confidence;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            return confidence == null ? 0 : 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int index) {
            // The confidence is written into the Face by reflection.
            ReflectionHelpers.setField(face, "mConfidence", confidence);
        }
    }

    /** The phone's geocoder: it knows the addresses given at fixes. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Keyed by latitude and longitude joined by a space after each is parsed to a double, so a
         * fix at 31.20 finds an address stored for 31.2.
         */
        static final Map<String, Address> known = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present so the app goes on to ask it for addresses.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address found = known.get(latitude + " " + longitude);
            // An unknown point gives an empty list, not null.
            return found == null ? new ArrayList<>() : Collections.singletonList(found);
        }
    }

    /** The phone's contacts: one row a name or number, as the contacts provider's data table keeps them. */
    public static class Contacts extends ContentProvider {
        /**
         * Kept in Robolectric's temp directory, which the restart command copies, so contacts
         * carry over to the next process.
         */
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getTempDirectory().getBasePath().resolve("contacts.db").toFile(), null);

        @Override
        public boolean onCreate() {
            // A single table for every kind of row; each contact has one row per kind, told apart
            // by mimetype.
            db.execSQL("CREATE TABLE IF NOT EXISTS data (contact_id INTEGER, mimetype TEXT, display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            // A contacts/<id> URI gives the display name and the id as _id, from the first row of
            // that contact.
            if (path.get(0).equals("contacts")) {
                return db.rawQuery("SELECT display_name, contact_id AS _id FROM data WHERE contact_id = ? LIMIT 1", new String[]{path.get(1)});
            }
            // Any other URI with two or more segments is read as the phone list: the caller's
            // selection is wrapped with a phone-mimetype filter. The caller's args are not passed
            // on; only the mimetype is bound, so the selection must carry its values inline.
            if (path.size() > 1) {
                // the phone numbers of the contact that the selection names
                return db.query("data", projection, "mimetype = ? AND (" + selection + ")",
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null, null, order);
            }
            // A single-segment URI, such as the data table, queries with the caller's own
            // selection and args; answer() finds a contact by display_name this way.
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("data", null, values);
            // Returns the URI it was given, not a URI for the new row.
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void run() throws Exception {
        // KEPT is set only in a process that main started after a restart.
        String kept = System.getProperty(KEPT);
        if (kept != null) {
            // the launcher starts the app's main process again, on the files the last one left
            copy(Paths.get(kept, "data"), RuntimeEnvironment.getTempDirectory().getBasePath());
            // Robolectric's activity manager keeps its running processes in a static list; the
            // app's main process is added to it with this process's pid.
            List<ActivityManager.RunningAppProcessInfo> processes = ReflectionHelpers.getStaticField(ShadowActivityManager.class, "processes");
            processes.add(new ActivityManager.RunningAppProcessInfo(BuildConfig.APPLICATION_ID, android.os.Process.myPid(), null));
        }
        app = RuntimeEnvironment.getApplication();
        if (kept != null) {
            // The permissions saved by the last process are granted again once the application
            // exists.
            Shadows.shadowOf(app).grantPermissions(Files.readAllLines(Paths.get(kept, "granted")).toArray(new String[0]));
        }
        HostSetup.asOnDevice(app);
        // The server HostSetup starts is kept for the restart and offer commands and for printing
        // the requests it gets.
        server = HostSetup.pointAtLocalServer(app);
        asPhone();
        // A first snapshot without printing, so later reports show only files written after start.
        snapshotFiles(app.getFilesDir(), false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("> start " + launch.getComponent().getClassName());
        launch(launch, false);
        settle();
        // stdin is read a byte at a time, so that the lines after a restart stay for the next process
        InputStream in = new FileInputStream(FileDescriptor.in);
        // Stops at end of input, on a quit line, or once restart has set RESTART.
        for (String line; System.getProperty(RESTART) == null && (line = readLine(in)) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                // A failing command prints its exception and the loop goes on.
                System.out.println("  error: " + e);
            }
            // settle runs after every command, including a failed one.
            settle();
        }
    }

    /**
     * What a phone has and Robolectric lacks: install-time permissions, a screen brightness, a card
     * with its DCIM folder, a SIM, an enrolled finger, an app that takes shared text, the app's
     * signature (the upgrade server's APK carries the same) and a contacts provider.
     */
    private void asPhone() {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.VIBRATE, android.Manifest.permission.USE_FINGERPRINT);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        Shadows.shadowOf(telephony).setLine1Number("13800138000");
        Shadows.shadowOf(telephony).setSubscriberId("460001234567890");
        Shadows.shadowOf(telephony).setSimOperatorName("China Mobile");
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "Share";
        notes.nonLocalizedLabel = "Notes";
        // A resolver entry for plain-text ACTION_SEND, so a share chooser finds one app to offer.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        Signature signature = new Signature("cafe");
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                new File(FileAccessor.getInstance().getLocalExtRoot(), "apps/obnozo.apk").getAbsolutePath(), archive);
        // Serves the contacts authority from the Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private void command(String line) throws Exception {
        // The first word picks the command, rest is all after it, and words is rest split on
        // spaces; for "fix 31.2 121.5 A|B|C|D" words is [31.2, 121.5, A|B|C|D].
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        String[] words = rest.split(" ");
        switch (parts[0]) {
            case "tap":
                // Allow and Deny answer a pending permission dialog first; with none pending they
                // fall through to a view with that text.
                if (rest.equals("Allow") || rest.equals("Deny")) {
                    Intent request = waitingFor(PERMISSIONS);
                    if (request != null) {
                        answerPermissions(request, rest.equals("Allow"));
                        break;
                    }
                }
                // Searches the top dialog, or else the top screen, for a shown text view whose
                // text equals rest exactly.
                View view = find(topRoot(), v -> v instanceof TextView && rest.contentEquals(((TextView) v).getText()));
                if (view != null) {
                    System.out.println("  tapped " + view.performClick());
                    break;
                }
                // Next tries a shown notification whose title equals rest, and sends its content
                // intent.
                NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                for (StatusBarNotification shown : notifications.getActiveNotifications()) {
                    if (rest.equals(String.valueOf(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                        shown.getNotification().contentIntent.send();
                        System.out.println("  tapped the notification");
                        return;
                    }
                }
                System.out.println("  no view shows \"" + rest + "\"");
                break;
            case "back":
                Dialog dialog = topDialog();
                // A showing dialog takes back first; otherwise the top screen gets a key-down and
                // a key-up event, the pair a key press delivers.
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (top() != null) {
                    Activity screen = top();
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "home":
                // home pauses and stops every screen, newest first; return restarts and resumes
                // them oldest first.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    controllers.get(activities.get(i)).pause().stop();
                }
                break;
            case "return":
                for (Activity screen : activities) {
                    controllers.get(screen).restart().resume();
                }
                break;
            case "call":
                // call always goes to the first screen's web view that has the named bridge,
                // passing rest as its one argument.
                invoke(webView(activities.get(0), "__FOX_NATIVE_CALL__"), "__FOX_NATIVE_CALL__", "call", rest);
                break;
            case "js":
                // js OBJECT METHOD ARGS: it needs at least the object and method words, and the
                // words after them become string arguments.
                String[] args = new String[words.length - 2];
                System.arraycopy(words, 2, args, 0, args.length);
                invoke(webView(top(), words[0]), words[0], words[1], (Object[]) args);
                break;
            case "handler":
                String[] handler = rest.split(" ", 2);
                // The bridge message has the handler name, a callback id made unique per call from
                // nanoTime, and the rest as data only when given.
                org.json.JSONObject message = new org.json.JSONObject().put("handlerName", handler[0])
                        .put("callbackId", "host" + System.nanoTime());
                if (handler.length > 1) {
                    message.put("data", handler[1]);
                }
                invoke(webView(top(), "YhbBridge"), "YhbBridge", "send", message.toString());
                break;
            case "start":
                // start CLASS k=v...: each pair becomes a string extra, and a word with no = gets
                // an empty value.
                Intent intent = new Intent().setComponent(new ComponentName(app, words[0]));
                for (int i = 1; i < words.length; i++) {
                    String[] kv = words[i].split("=", 2);
                    intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                // A Service subclass is started as a service, which settle then hands to
                // HostSetup; any other class is launched as a screen.
                if (android.app.Service.class.isAssignableFrom(Class.forName(words[0]))) {
                    app.startService(intent);
                } else {
                    launch(intent, false);
                }
                break;
            case "answer":
                answer(rest);
                break;
            case "scene":
                // The certificate camera reads this static bitmap; a file that cannot be decoded
                // leaves it null.
                CameraActivity.scene = BitmapFactory.decodeFile(rest);
                System.out.println("  the camera sees " + (CameraActivity.scene == null ? "no picture in " + rest : rest));
                break;
            case "type":
                // Types into the first shown edit field found, appending to what it already holds.
                EditText field = (EditText) find(topRoot(), v -> v instanceof EditText);
                System.out.println(field == null ? "  no field to type in" : "  typed into the field");
                if (field != null) {
                    field.append(rest);
                }
                break;
            case "finger":
                ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
                if (rest.equals("good")) {
                    fingerprints.authenticationSucceeds();
                } else {
                    fingerprints.authenticationFails();
                }
                break;
            case "fix":
                // With an address given, the third part of rest is split on | into four fields
                // (province, city, district, street) and stored for the Places geocoder under the
                // parsed coordinates.
                if (words.length > 2) {
                    String[] place = rest.split(" ", 3)[2].split("\\|");
                    Address address = new Address(Locale.CHINA);
                    address.setAdminArea(place[0]);
                    address.setLocality(place[1]);
                    address.setSubLocality(place[2]);
                    address.setAddressLine(0, place[3]);
                    Places.known.put(Double.parseDouble(words[0]) + " " + Double.parseDouble(words[1]), address);
                }
                LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                // The same fix is sent to both the GPS and the network provider, each enabled
                // first, stamped with the current wall-clock and elapsed times.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location fix = new Location(provider);
                    fix.setLatitude(Double.parseDouble(words[0]));
                    fix.setLongitude(Double.parseDouble(words[1]));
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    Shadows.shadowOf(locations).setProviderEnabled(provider, true);
                    Shadows.shadowOf(locations).simulateLocation(fix);
                }
                break;
            case "face":
                // none removes the face; any other value must parse as a float confidence.
                Faces.confidence = rest.equals("none") ? null : Float.valueOf(rest);
                System.out.println(Faces.confidence == null ? "  no face is before the camera" : "  a face is before the camera");
                break;
            case "link":
                WebView main = webView(activities.get(0), "__FOX_NATIVE_CALL__");
                WebViewClient client = Shadows.shadowOf(main).getWebViewClient();
                // The link is first offered to the main web view's client; only when the client
                // does not take it is it loaded into the view.
                if (client != null && client.shouldOverrideUrlLoading(main, rest)) {
                    System.out.println("  the app's web client took the link");
                } else {
                    main.loadUrl(rest);
                }
                break;
            case "restart":
                // the app's process ends; the phone keeps its files and what it granted the app
                Path kept = Files.createTempDirectory("app-process");
                // The whole temp data folder is copied, the contacts database included, and the
                // requested permissions that are granted are written one per line.
                copy(RuntimeEnvironment.getTempDirectory().getBasePath(), kept.resolve("data"));
                List<String> granted = new ArrayList<>();
                for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                    if (app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permission);
                    }
                }
                Files.write(kept.resolve("granted"), granted);
                // This server stops; the next process sets up its own through HostSetup.
                server.stop();
                // Setting RESTART ends run()'s loop, and main then starts the next process.
                System.setProperty(RESTART, kept.toString());
                System.out.println("  the app's process has ended; the launcher starts it again");
                return;
            case "contact":
                // The last word is the phone and everything before the last space is the name, so
                // "contact A B 123" stores name A B with phone 123.
                addContact(rest.substring(0, rest.lastIndexOf(' ')), words[words.length - 1]);
                break;
            case "push":
                // After the kind word, the rest is split on |: title first, then text defaulting
                // to empty, then extras defaulting to {}.
                String[] push = rest.split(" ", 2)[1].split("\\|");
                // notice delivers a notification message; any other kind delivers a custom
                // message.
                if (words[0].equals("notice")) {
                    NotificationMessage notice = new NotificationMessage();
                    notice.msgId = "n" + System.currentTimeMillis();
                    // The notification id is the clock modulo 100000, which always fits an int.
                    notice.notificationId = (int) (System.currentTimeMillis() % 100000);
                    notice.notificationTitle = push[0];
                    notice.notificationContent = push.length > 1 ? push[1] : "";
                    notice.notificationExtras = push.length > 2 ? push[2] : "{}";
                    JPushInterface.deliver(app, notice);
                } else {
                    CustomMessage custom = new CustomMessage();
                    custom.messageId = "m" + System.currentTimeMillis();
                    custom.title = push[0];
                    custom.message = push.length > 1 ? push[1] : "";
                    custom.extra = push.length > 2 ? push[2] : "{}";
                    JPushInterface.deliver(app, custom);
                }
                break;
            case "offer":
                // offer h5 VERSION packs the app's current www assets as a zip, serves it under a
                // path with the version in it, and offers it with its MD5. offer apk VERSION
                // [forced] sets forced only when the third word is forced.
                if (words[0].equals("h5")) {
                    byte[] zip = wwwPackage();
                    server.route("/h5/www-" + words[1] + ".zip", new Download(zip));
                    HostSetup.h5Check.offer(words[1], server.url("/h5/www-" + words[1] + ".zip"), MD5Util.digestMD5(zip), false);
                } else {
                    HostSetup.appCheck.offer(words[1], server.url("/app/obnozo.apk"), null, words.length > 2 && words[2].equals("forced"));
                }
                System.out.println("  the server offers " + rest + " from now on");
                break;
            default:
                System.out.println("  commands: tap TEXT | back | home | return | call JSON | js OBJECT METHOD ARGS... | handler NAME JSON"
                        + " | start CLASS [k=v...] | answer [FILE|CONTACT] | scene FILE | type TEXT | finger good|bad | fix LAT LNG"
                        + " [PROVINCE|CITY|DISTRICT|STREET] | face CONFIDENCE|none | link URL | restart | contact NAME PHONE | push message|notice TITLE|TEXT[|EXTRAS] | offer apk VERSION [forced] | offer h5 VERSION | quit");
        }
    }

    /** Runs the main looper until it is idle, printing each script, toast, dialog, screen and file. */
    private void settle() throws Exception {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // the clock runs as on a device; background work (boot, requests) answers on the main
        // looper, so wait until nothing has happened for a while and no work of the app is due soon
        for (int round = 0, quiet = 0; round < 500 && quiet < 40; round++) {
            looper.idleFor(Duration.ofMillis(20));
            boolean busy = report();
            // An activity started since the last round is passed to started() and counts as
            // activity.
            ShadowActivity.IntentForResult next = first == null ? null : Shadows.shadowOf(first).getNextStartedActivityForResult();
            if (next != null) {
                busy = true;
                started(next);
            }
            for (Activity screen : activities) {
                // A screen that was started for a result and is finishing hands its result code
                // and data to the screen that waited, through Robolectric's result delivery.
                if (screen.isFinishing() && startedBy.containsKey(screen)) {
                    Intent intent = startedBy.remove(screen);
                    Shadows.shadowOf(waiting.remove(intent)).receiveResult(intent, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
                    busy = true;
                }
            }
            // The next task time is an uptime, so a task due within 3 s, or a Timer thread in a
            // timed wait, keeps the round from counting as quiet; a zero time is taken as nothing
            // scheduled.
            Duration due = looper.getNextScheduledTaskTime();
            boolean soon = !due.isZero() && due.toMillis() - SystemClock.uptimeMillis() < 3000
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING);
            quiet = busy || soon ? 0 : quiet + 1;
            // A real sleep gives background threads time to post their answers to the main looper.
            Thread.sleep(20);
        }
        // At most one started service is handled per settle, after the looper has gone quiet.
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        if (service != null) {
            System.out.println("  service " + service);
            HostSetup.startService(service);
            report();
        }
        snapshotFiles(app.getFilesDir(), true);
        // Finished screens are dropped only now, after their results were passed on in the loop
        // above.
        activities.removeIf(Activity::isFinishing);
        System.out.println("  screen: " + (top() == null ? "none (the app has finished)" : top().getClass().getName()));
    }

    /** A screen the app started: the system's permission dialog, another app's screen, or one of its own. */
    private void started(ShadowActivity.IntentForResult next) throws Exception {
        Intent intent = next.intent;
        // A non-negative request code means a result is expected: the request is recorded with the
        // current top screen as the one that receives it.
        if (next.requestCode >= 0) {
            waiting.put(intent, top());
        }
        // Permission requests are only printed; the user answers them with tap Allow or tap Deny.
        if (PERMISSIONS.equals(intent.getAction())) {
            out("  dialog [Allow " + java.util.Arrays.toString(intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + "?, [Deny], [Allow]]");
            return;
        }
        out("  started " + intent);
        // A chooser wraps the real intent in EXTRA_INTENT, so the shared subject and text are read
        // from the inner one when present.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            out("    to choose an app for " + inner);
        }
        Intent shared = inner != null ? inner : intent;
        if (shared.hasExtra(Intent.EXTRA_SUBJECT) || shared.hasExtra(Intent.EXTRA_TEXT)) {
            out("    subject \"" + shared.getCharSequenceExtra(Intent.EXTRA_SUBJECT) + "\", text \"" + shared.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\"");
        }
        // Only screens of the app's own package are hosted; other apps' screens stay waiting for
        // the answer command.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            launch(intent, next.requestCode >= 0);
        }
    }

    /** The newest screen of another app, or the permission dialog, that waits for the user. */
    private Intent waitingFor(String action) {
        Intent found = null;
        for (Intent intent : waiting.keySet()) {
            // Requests that a hosted screen is answering are skipped; with a null action any
            // request that is not a permission request matches.
            if (!startedBy.containsValue(intent) && (action == null ? !PERMISSIONS.equals(intent.getAction()) : action.equals(intent.getAction()))) {
                found = intent;
            }
        }
        return found;
    }

    /** The system's permission dialog, answered by the user, through Android's own result dispatch. */
    private void answerPermissions(Intent request, boolean allow) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (allow) {
            // Allowed names are granted before the result is delivered, so checks made while
            // handling it see them as granted.
            Shadows.shadowOf(app).grantPermissions(names);
        }
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The result is RESULT_OK with the names and a same-length results array, all granted or
        // all denied.
        Shadows.shadowOf(waiting.remove(request)).receiveResult(request, Activity.RESULT_OK, data);
    }

    /**
     * The user answers the camera, picker or contacts screen on top: the camera takes the picture
     * file named, a picker picks it, the contacts screen picks the contact of that name; nothing
     * named cancels.
     */
    private void answer(String choice) throws Exception {
        Intent request = waitingFor(null);
        if (request == null) {
            System.out.println("  no screen waits for an answer");
            return;
        }
        // The request is taken out before answering; an unknown contact puts it back so the user
        // can answer again.
        Activity starter = waiting.remove(request);
        // An empty choice cancels the waiting screen with no data.
        if (choice.isEmpty()) {
            Shadows.shadowOf(starter).receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent result = new Intent();
        // A request with EXTRA_OUTPUT is a camera capture: the named file's bytes are written to
        // that URI, and the result carries no data.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(new File(choice).toPath()));
            }
        } else if (request.getData() != null && ContactsContract.AUTHORITY.equals(request.getData().getAuthority())) {
            try (Cursor contact = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id"},
                    "display_name = ?", new String[]{choice}, null)) {
                if (!contact.moveToFirst()) {
                    waiting.put(request, starter);
                    System.out.println("  no contact is named " + choice);
                    return;
                }
                result.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getString(0)));
            }
        } else {
            // Otherwise it is a picker, and the result's data is a file URI of the choice's
            // absolute path.
            result.setData(Uri.fromFile(new File(choice).getAbsoluteFile()));
        }
        Shadows.shadowOf(starter).receiveResult(request, Activity.RESULT_OK, result);
    }

    private void addContact(String name, String phone) {
        // The current time is the contact id shared by both rows.
        long id = System.currentTimeMillis();
        int space = name.indexOf(' ');
        // Two rows: a name row holding the full name, the part before the first space as data2 and
        // the rest as data3 (null when there is no space); and a phone row with data2 set to "2".
        for (String[] row : new String[][]{
                {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, space < 0 ? name : name.substring(0, space), space < 0 ? null : name.substring(space + 1)},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, "2", null}}) {
            ContentValues values = new ContentValues();
            values.put("contact_id", id);
            values.put("mimetype", row[0]);
            values.put("display_name", name);
            values.put("data1", row[1]);
            values.put("data2", row[2]);
            values.put("data3", row[3]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        System.out.println("  the phone has the contact " + name + " " + phone);
    }

    /** The app's own page, packed as the H5 server ships a new version of it. */
    private byte[] wwwPackage() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Each entry at the top level of the www asset folder becomes a zip entry of the same
            // name.
            for (String name : app.getAssets().list("www")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(app.getAssets().open("www/" + name).readAllBytes());
            }
        }
        return zip.toByteArray();
    }

    private void launch(Intent intent, boolean forResult) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the new screen's lifecycle up to resumed before it is recorded with its
        // controller.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity screen = controller.get();
        activities.add(screen);
        controllers.put(screen, controller);
        // forResult marks the screen as answering this intent, so settle passes on its result when
        // it finishes.
        if (forResult) {
            startedBy.put(screen, intent);
        }
        if (first == null) {
            first = screen;
        }
        List<String> texts = new ArrayList<>();
        // Prints the screen's shown texts, with button texts in brackets.
        texts(screen.getWindow().getDecorView(), texts);
        out("  shows " + texts);
    }

    private boolean report() {
        int before = printed;
        for (WebView web : webViews()) {
            String url = Shadows.shadowOf(web).getLastLoadedUrl();
            // Map.put returns the previous URL, so the check holds only for a new load.
            if (url != null && !url.equals(urls.put(web, url))) {
                // javascript: loads are printed as page scripts; other URLs are pushed into the
                // shadow's history so the current item below follows them.
                if (url.startsWith("javascript:")) {
                    out("  page " + url);
                } else {
                    // the engine enters each page it loads in the view's history
                    Shadows.shadowOf(web).pushEntryToHistory(url);
                }
            }
            WebHistoryItem page = web.copyBackForwardList().getCurrentItem();
            // When the current history entry changes, the page is printed and HostSetup is told it
            // has loaded.
            if (page != null && !page.getUrl().equals(pages.put(web, page.getUrl()))) {
                out("  page " + page.getUrl());
                HostSetup.pageLoaded(web);
            }
        }
        // Drains EngineWebView.sent from the front, printing each script once.
        for (; !EngineWebView.sent.isEmpty(); EngineWebView.sent.remove(0)) {
            out("  script " + EngineWebView.sent.get(0));
        }
        // Only the latest toast's text is printed, even if several toasts were shown since the
        // last report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog d = shownDialogs.get(dialogs);
            List<String> texts = new ArrayList<>();
            texts(d.getWindow().getDecorView(), texts);
            out("  dialog " + texts);
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A new speech engine instance gets SUCCESS on its init listener, since no engine runs to
        // call it.
        if (tts != null && tts != engine) {
            // the speech engine's part: it has started
            engine = tts;
            if (Shadows.shadowOf(tts).getOnInitListener() != null) {
                Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
        }
        if (engine != null && Shadows.shadowOf(engine).getLastSpokenText() != null) {
            out("  spoke \"" + Shadows.shadowOf(engine).getLastSpokenText() + "\"");
            // The spoken text is cleared after printing so it is printed only once.
            Shadows.shadowOf(engine).clearLastSpokenText();
        }
        for (; requests < server.requests.size(); requests++) {
            String request = server.requests.get(requests);
            // A request longer than 160 characters is cut to its first 160 followed by an
            // ellipsis.
            out("  server got " + (request.length() > 160 ? request.substring(0, 160) + "..." : request));
        }
        // True when any line was printed, which settle treats as busy.
        return printed != before;
    }

    /** One line of stdin, read a byte at a time. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads unbuffered up to a newline byte, so no later byte is taken from stdin. At end of
        // input it returns the partial line, or null if nothing was read; a carriage return stays
        // in the line for run() to trim.
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            line.write(b);
        }
        return line.toString("UTF-8");
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string so it works across file systems; walk
                // lists a folder before its contents, so each folder exists before its files are
                // copied.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void out(String line) {
        printed++;
        System.out.println(line);
    }

    private void snapshotFiles(File dir, boolean print) {
        File[] children = dir.listFiles();
        // listFiles gives null for a path that is not a readable folder, and nothing is recorded
        // then.
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                snapshotFiles(f, print);
            } else {
                // A file is printed when it is new or when its modified-time-plus-length sum
                // differs from the stored one.
                Long old = files.put(f.getPath(), f.lastModified() + f.length());
                if (print && (old == null || old != f.lastModified() + f.length())) {
                    System.out.println("  file " + f.getPath() + " (" + f.length() + " bytes)");
                }
            }
        }
    }

    private Activity top() {
        // The newest screen that is not finishing, or null when all are finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The newest of the shown dialogs that is still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View topRoot() {
        Dialog dialog = topDialog();
        // A showing dialog is searched before the top screen.
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private static View find(View view, Predicate<View> wanted) {
        // Depth-first, a view before its children; a match must also be shown on screen.
        if (wanted.test(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add((view instanceof Button ? "[" : "") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private List<WebView> webViews() {
        List<WebView> out = new ArrayList<>();
        for (Activity a : activities) {
            collect(a.getWindow().getDecorView(), out);
        }
        // Dialog windows are searched as well as screens, since web views can sit in either.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private WebView webView(Activity activity, String name) {
        List<WebView> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        // Searches from the last view found in tree order for a shown one that has the named
        // bridge, and throws if none has it.
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).isShown() && Shadows.shadowOf(out.get(i)).getJavascriptInterface(name) != null) {
                return out.get(i);
            }
        }
        throw new IllegalStateException("no web view of " + activity.getClass().getSimpleName() + " has " + name);
    }

    private static void invoke(WebView web, String name, String method, Object... args) throws Exception {
        Object target = Shadows.shadowOf(web).getJavascriptInterface(name);
        // Takes the first public method with that name and argument count; the arguments are
        // passed as given, strings from the command line, and a non-void result is printed.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object result = m.invoke(target, args);
                if (m.getReturnType() != void.class) {
                    System.out.println("  returned " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(name + "." + method + " with " + args.length + " arguments");
    }
}
