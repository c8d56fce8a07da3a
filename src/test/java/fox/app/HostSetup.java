package fox.app;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.pridetra.openbank.h5sdk.network.MyOkhttpUtils;
import com.pridetra.openbank.h5sdk.network.encrypt.Base64Util;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import fox.core.preference.ConfigPreference;
import localserver.Download;
import localserver.LocalServer;
import localserver.LogCollector;
import localserver.PageUrlQuery;
import localserver.VersionCheck;

/**
 * What the start host and the job tests set up around the app: the servers it calls, on this
 * machine, and the settings that point the app at them.
 */
public class HostSetup {
    public static LogCollector collector;

    /** Starts the local servers (the app's version is the latest) and points the settings at them. */
    public static LocalServer pointAtLocalServer(Application app) throws Exception {
        return pointAtLocalServer(app, "1.0.8", new byte[]{'a', 'p', 'k'});
    }

    public static LocalServer pointAtLocalServer(Application app, String latestApp, byte[] apk) throws Exception {
        LocalServer server = new LocalServer();
        collector = new LogCollector();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair serverKeys = generator.generateKeyPair();
        KeyPair appKeys = generator.generateKeyPair();
        server.route("/app/upgrade", new VersionCheck(latestApp, server.url("/app/obnozo.apk"), null, false))
                .route("/app/obnozo.apk", new Download(apk))
                .route("/upgrade/h5/version", new VersionCheck(ConfigPreference.getInstance().getString("web_version", ""), "", null, false))
                .route("/log/log-collector/t0001", collector)
                .route("/auth/pageUrlQuery", new PageUrlQuery(serverKeys.getPrivate(), appKeys.getPublic(), server.url("/h5/open.html")));
        MyOkhttpUtils.pageUrlQuery = server.url("/auth/pageUrlQuery");
        MyOkhttpUtils.rsaPublicKey = Base64Util.encode(serverKeys.getPublic().getEncoded());
        MyOkhttpUtils.rsaPrivateKey = Base64Util.encode(appKeys.getPrivate().getEncoded());
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), ConfigPreference.FILE_NAME))) {
            out.write("address_upgrade=" + server.url("/app/upgrade") + "\naddress_gateway_new=" + server.url("/") + "\n");
        }
        ConfigPreference.getInstance().refresh();
        return server;
    }

    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }
}
