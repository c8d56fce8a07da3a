package fox.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;

import com.pridetra.openbank.h5sdk.network.MyOkhttpUtils;
import com.pridetra.openbank.h5sdk.network.encrypt.Base64Util;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fox.core.preference.ConfigPreference;
import localserver.Download;
import localserver.LocalServer;
import localserver.LogCollector;
import localserver.PageUrlQuery;
import localserver.VersionCheck;

/**
 * What the start host and the tests set up around the app: the servers it calls, on this
 * machine, and the settings that point the app at them.
 */
public class HostSetup {
    public static LogCollector collector;
    /** The upgrade server's APK and H5 version checks. */
    public static VersionCheck appCheck;
    public static VersionCheck h5Check;
    /** The paths of the version checks the app asked the server for. */
    public static final List<String> checks = new CopyOnWriteArrayList<>();

    /**
     * What a device gives the app and Robolectric does not: its process in the process list, and
     * the route roots ARouter's first scan of the apk would have cached.
     */
    public static void asOnDevice(Application app) {
        // The only listed process carries this app's id and this pid, so code that looks up its
        // process name sees the main process.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(BuildConfig.APPLICATION_ID, Process.myPid(), null)));
        // Stored with this build's version name and code; commit writes to disk before returning,
        // so the cache is in place before the app starts.
        app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit()
                .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList("com.alibaba.android.arouter.routes.ARouter$$Root$$app",
                        "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi")))
                .putString("LAST_VERSION_NAME", BuildConfig.VERSION_NAME).putInt("LAST_VERSION_CODE", BuildConfig.VERSION_CODE).commit();
    }

    /** The web engine's part once a page has loaded: progress 100 and page finished. */
    public static void pageLoaded(WebView web) {
        // Read once before the callbacks run, so both get the same URL even if one of them loads
        // another page.
        String url = web.getUrl();
        // Either client may be unset; a missing one is skipped.
        if (Shadows.shadowOf(web).getWebChromeClient() != null) {
            Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        }
        if (Shadows.shadowOf(web).getWebViewClient() != null) {
            Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }
    }

    /** Starts the local servers (the app's version is the latest) and points the settings at them. */
    public static LocalServer pointAtLocalServer(Application app) throws Exception {
        return pointAtLocalServer(app, "1.0.8", new byte[]{'a', 'p', 'k'});
    }

    public static LocalServer pointAtLocalServer(Application app, String latestApp, byte[] apk) throws Exception {
        LocalServer server = new LocalServer();
        collector = new LogCollector();
        // Two pairs: each side keeps its own private key and the other's public key. The server
        // has its private key and the app's public key, and the app the reverse.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair serverKeys = generator.generateKeyPair();
        KeyPair appKeys = generator.generateKeyPair();
        appCheck = new VersionCheck(latestApp, server.url("/app/obnozo.apk"), null, true);
        // Offers the web_version already stored, read before the settings are refreshed below.
        h5Check = new VersionCheck(ConfigPreference.getInstance().getString("web_version", ""), "", null, false);
        // Static and shared by every test; cleared so a test sees only its own requests.
        checks.clear();
        server.route("/app/upgrade", e -> {
                    checks.add(e.getRequestURI().getPath());
                    appCheck.handle(e);
                })
                .route("/app/obnozo.apk", new Download(apk))
                .route("/upgrade/h5/version", e -> {
                    checks.add(e.getRequestURI().getPath());
                    h5Check.handle(e);
                })
                .route("/log/log-collector/t0001", collector)
                .route("/auth/pageUrlQuery", new PageUrlQuery(serverKeys.getPrivate(), appKeys.getPublic(), server.url("/h5/open.html")));
        // These fields are static, so each call repoints them at the newest server.
        MyOkhttpUtils.pageUrlQuery = server.url("/auth/pageUrlQuery");
        MyOkhttpUtils.rsaPublicKey = Base64Util.encode(serverKeys.getPublic().getEncoded());
        MyOkhttpUtils.rsaPrivateKey = Base64Util.encode(appKeys.getPrivate().getEncoded());
        // Overwrites the settings file. The gateway is the server root, so gateway paths such as
        // the log collector resolve on this server.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), ConfigPreference.FILE_NAME))) {
            out.write("address_upgrade=" + server.url("/app/upgrade") + "\naddress_gateway_new=" + server.url("/") + "\n");
        }
        // Needed after the write, since the settings may already have been read from the old file.
        ConfigPreference.getInstance().refresh();
        // the trace sender keeps the gateway it first read, as a new process would not have yet
        java.lang.reflect.Field gateway = Class.forName("com.obnozo.trace.EventSender").getDeclaredField("sHttpAddress");
        gateway.setAccessible(true);
        // A static field, so the target object is null.
        gateway.set(null, null);
        return server;
    }

    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) throws Exception {
        // The intent must name a component, and that class must be a Service.
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }
}
