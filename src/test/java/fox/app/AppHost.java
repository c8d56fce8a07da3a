package fox.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's host for the README's start command (not a test): starts the app as a launcher would,
 * then takes one command a line on stdin (tap, back, call, js, handler, start, quit) and prints
 * what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<WebView, String> scripts = new HashMap<>();
    private final Map<WebView, String> urls = new HashMap<>();
    private final Map<String, Long> files = new HashMap<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();
    private int toasts;
    private int printed;
    private ShadowActivity.PermissionsRequest permissions;
    private Activity asking;
    private int dialogs;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HostSetup.asOnDevice(app);
        HostSetup.pointAtLocalServer(app);
        snapshotFiles(app.getFilesDir(), false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("> start " + launch.getComponent().getClassName());
        launch(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("  error: " + e);
            }
            settle();
        }
    }

    private void command(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                if (permissions != null && (rest.equals("Allow") || rest.equals("Deny"))) {
                    answerPermissions(rest.equals("Allow"));
                    break;
                }
                View view = find(topRoot(), rest);
                System.out.println(view == null ? "  no view shows \"" + rest + "\"" : "  tapped " + view.performClick());
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (top() != null) {
                    Activity screen = top();
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "call":
                invoke(webView(activities.get(0), "__FOX_NATIVE_CALL__"), "__FOX_NATIVE_CALL__", "call", rest);
                break;
            case "js":
                String[] js = rest.split(" ");
                String[] args = new String[js.length - 2];
                System.arraycopy(js, 2, args, 0, args.length);
                invoke(webView(top(), js[0]), js[0], js[1], (Object[]) args);
                break;
            case "handler":
                String[] handler = rest.split(" ", 2);
                org.json.JSONObject message = new org.json.JSONObject().put("handlerName", handler[0])
                        .put("callbackId", "host" + System.nanoTime());
                if (handler.length > 1) {
                    message.put("data", handler[1]);
                }
                invoke(webView(top(), "YhbBridge"), "YhbBridge", "send", message.toString());
                break;
            case "start":
                String[] words = rest.split(" ");
                Intent intent = new Intent().setComponent(new ComponentName(app, words[0]));
                for (int i = 1; i < words.length; i++) {
                    String[] kv = words[i].split("=", 2);
                    intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                if (android.app.Service.class.isAssignableFrom(Class.forName(words[0]))) {
                    app.startService(intent);
                } else {
                    launch(intent);
                }
                break;
            default:
                System.out.println("  commands: tap TEXT (Allow or Deny for a permission) | back | call JSON | js OBJECT METHOD ARGS... | handler NAME JSON | start CLASS [k=v...] | quit");
        }
    }

    /** Runs the main looper until it is idle, printing each script, toast, dialog, screen and file. */
    private void settle() throws Exception {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // the clock runs as on a device; background work (boot, requests) answers on the main
        // looper, so wait until nothing has happened for a while
        for (int round = 0, quiet = 0; round < 500 && quiet < 40; round++) {
            looper.idleFor(Duration.ofMillis(20));
            boolean busy = report();
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                busy = true;
                System.out.println("  started " + next);
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                }
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        if (service != null) {
            System.out.println("  service " + service);
            HostSetup.startService(service);
            report();
        }
        snapshotFiles(app.getFilesDir(), true);
        activities.removeIf(Activity::isFinishing);
        System.out.println("  screen: " + (top() == null ? "none (the app has finished)" : top().getClass().getName()));
    }

    /** The system's permission dialog, answered by the user. */
    private void answerPermissions(boolean allow) {
        int[] results = new int[permissions.requestedPermissions.length];
        if (allow) {
            Shadows.shadowOf(app).grantPermissions(permissions.requestedPermissions);
        }
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest request = permissions;
        permissions = null;
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activities.add(Robolectric.buildActivity(cls, intent).setup().get());
        settle();
    }

    private boolean report() {
        int before = printed;
        for (WebView web : webViews()) {
            String url = Shadows.shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(urls.put(web, url))) {
                out("  page " + url);
                if (!url.startsWith("javascript:")) {
                    HostSetup.pageLoaded(web);
                }
            }
            String js = Shadows.shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && !js.equals(scripts.put(web, js))) {
                out("  script " + js);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (Activity a : activities) {
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(a).getLastRequestedPermission();
            if (request != null && request != permissions && !request.equals(answered.put(a, request))) {
                permissions = request;
                asking = a;
                out("  dialog [Allow " + java.util.Arrays.toString(request.requestedPermissions) + "?, [Deny], [Allow]]");
            }
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog d = shownDialogs.get(dialogs);
            List<String> texts = new ArrayList<>();
            texts(d.getWindow().getDecorView(), texts);
            out("  dialog " + texts);
        }
        return printed != before;
    }

    private void out(String line) {
        printed++;
        System.out.println(line);
    }

    private void snapshotFiles(File dir, boolean print) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                snapshotFiles(f, print);
            } else {
                Long old = files.put(f.getPath(), f.lastModified() + f.length());
                if (print && (old == null || old != f.lastModified() + f.length())) {
                    System.out.println("  file " + f.getPath() + " (" + f.length() + " bytes)");
                }
            }
        }
    }

    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View topRoot() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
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
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).isShown() && Shadows.shadowOf(out.get(i)).getJavascriptInterface(name) != null) {
                return out.get(i);
            }
        }
        throw new IllegalStateException("no web view of " + activity.getClass().getSimpleName() + " has " + name);
    }

    private static void invoke(WebView web, String name, String method, Object... args) throws Exception {
        Object target = Shadows.shadowOf(web).getJavascriptInterface(name);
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
