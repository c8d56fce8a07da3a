/*
 * Tests, under Robolectric, two paths against a local HTTP server. First, tracked events stay in
 * the local event store until a send hands them to the server's collector route. Second, the
 * native HTTP request bridge reports a server error, a body that is not JSON, and a cancel to the
 * page's callback. setUp starts the server with four routes and points the gateway setting at it
 * through startApp, which other test classes reuse as well. Each test then drives the code and
 * pumps the main looper through await until the expected state appears or ten seconds pass.
 */
package com.obnozo.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.system.natives.HttpRequestNative;
import fox.core.resource.utils.BaseInfo;
import fox.core.util.PreferencesUtil;
import localserver.LocalServer;
import localserver.LogCollector;

/** Trace events reach the gateway's collector; the HTTP layer's error paths reach the page's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceAndHttpTest {
    LocalServer server;
    /**
     * Records each event body and each request's headers that the collector route receives; the
     * first test reads its events and headers lists.
     */
    final LogCollector collector = new LogCollector();
    /**
     * Each callback answer as "code:msg", in arrival order; a copy-on-write list lets the test
     * thread read it while callbacks append to it.
     */
    final List<String> answers = new CopyOnWriteArrayList<>();

    /** Starts the app's base with its gateway at {@code gateway}, as the settings override file does on a device. */
    public static void startApp(String settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Platform.getInstance().setApplication(app);
        Platform.getInstance().initUIEventExecutor();
        BaseInfo.initPath();
        PreferencesUtil.getInstance().init(app);
        // The caller passes key=value lines such as address_gateway_new=<server url>; the file is
        // closed before ConfigPreference.init runs, so the values are in place when it runs.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), ConfigPreference.FILE_NAME))) {
            out.write(settings);
        }
        ConfigPreference.getInstance().init();
        // The sender keeps the gateway it first read and the store outlives a test: start both afresh.
        EventSender.sHttpAddress = null;
        // Each stored event is removed one by one so a test starts with an empty store; the first
        // test counts on a size of exactly 1 after its first track.
        for (Event event : EventDbDao.getInstance().getAll()) {
            EventDbDao.getInstance().remove(event);
        }
        // FileProvider keeps the roots of the files folder it first saw; this test's app has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map on FileProvider, opened by reflection so it can be
        // emptied; the next lookup then builds its roots from this test's application.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until {@code done} holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms. Each turn first asserts the deadline has not passed, then runs the
        // main looper's due tasks, so callbacks posted to the main thread can make done true. If
        // done already holds, it returns at once without idling.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Four routes: the collector path the event sender posts to, a 500 with a text body, a 200
        // whose body is not JSON, and a JSON reply held back 800 ms so a cancel can arrive first.
        server = new LocalServer().route("/log/log-collector/t0001", collector)
                .route("/fail", e -> LocalServer.reply(e, 500, "text/plain", "gateway down".getBytes()))
                .route("/text", e -> LocalServer.reply(e, 200, "text/plain", "<html>".getBytes()))
                .route("/slow", e -> {
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException ignored) {
                    }
                    LocalServer.replyJson(e, "{\"late\":true}");
                });
        // Only the gateway setting is given, and its value is the server's root URL.
        startApp("address_gateway_new=" + server.url("/") + "\n");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreKeptUntilTheCollectorHasThem() throws Exception {
        // With false the event is only stored: the store holds one event and the collector none.
        EventTrack.track("{\"eventId\":\"app-exit\"}", false);
        assertEquals(1, EventDbDao.getInstance().getAll().size());
        assertTrue(collector.events.isEmpty());
        // With true the send happens; the wait ends when the store is empty, and the collector
        // must then hold both events, the stored one first.
        EventTrack.track("{\"eventId\":\"app-startup\",\"properties\":{\"ostype\":\"Android\"}}", true);
        await(() -> EventDbDao.getInstance().getAll().isEmpty());
        assertEquals("[{\"eventId\":\"app-exit\"}, {\"eventId\":\"app-startup\",\"properties\":{\"ostype\":\"Android\"}}]", collector.events.toString());
        // The expected header matches the installed app version that the upgrade test treats as
        // current (1.0.8) and the local H5 version it reads (1.0.0).
        assertEquals("1.0.8-1.0.0", collector.headers.get(0).getFirst("appVer"));
    }

    private void request(String path) throws Exception {
        // The request JSON is built by hand: the server URL for path, POST, and parameter {a:1};
        // the callback keeps only code and msg and drops the payload.
        new HttpRequestNative().call("request", "{\"url\":\"" + server.url(path) + "\",\"method\":\"POST\",\"parameter\":{\"a\":1}}",
                (code, msg, payload) -> answers.add(code + ":" + msg));
    }

    @Test
    public void serverErrorAndBadJsonReachThePageAsErrors() throws Exception {
        request("/fail");
        await(() -> answers.size() == 1);
        // The 500 status becomes the code and the response body text becomes the message.
        assertEquals("500:gateway down", answers.get(0));
        request("/text");
        await(() -> answers.size() == 2);
        // The /text body is not JSON, so the answer's code is -2; only that prefix is checked.
        assertTrue(answers.get(1), answers.get(1).startsWith("-2:"));
    }

    @Test
    public void cancelByUrlEndsTheRequestWithoutItsAnswer() throws Exception {
        request("/slow");
        // The cancel names the same URL as the pending /slow request.
        new HttpRequestNative().call("doCancel", "{\"url\":\"" + server.url("/slow") + "\"}", (code, msg, payload) -> answers.add(code + ":" + msg));
        // Sleeping 1200 ms outlasts the server's 800 ms delay, so a late answer would have been
        // posted by now; idling the looper once then delivers anything pending.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        // The expected list holds the request's own cancel callback (code null) and then
        // doCancel's 0:OK, with no {late:true} answer at all.
        assertEquals("[null:onCance, 0:OK]", answers.toString());
    }
}
