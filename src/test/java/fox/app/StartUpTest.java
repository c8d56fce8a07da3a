/*
 * Exercises the application's start-up behaviour: lifecycle changes reaching page listeners and
 * the trace log, push messages and notification taps, speech through the TTS service, and SDK
 * set-up that runs only in the main process. listen() registers a YUEventBus listener that appends
 * "name:code:data" to the page list, which tests then compare as a whole. startGateway() starts
 * the app with its gateway pointed at a local log collector, and awaitTraced() polls that
 * collector. tearDown removes the listeners, unregisters from EventBus and stops the gateway,
 * since these are shared singletons or servers.
 */
package fox.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.speech.tts.TextToSpeech;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnozo.jpush.JpushApplication;
import com.obnozo.trace.TraceAndHttpTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.proxy.system.tts.SystemTTS;
import fox.core.proxy.system.tts.TTSService;
import fox.core.push.notification.LocalNotificationManager;
import fox.core.util.PreferencesUtil;
import localserver.LocalServer;
import localserver.LogCollector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainApplication's start-up: lifecycle events, push, speech and the SDKs of the main process. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener and TTS callback appends here in order, so the expected strings depend on the
     * exact format each one writes.
     */
    private final List<String> page = new ArrayList<>();
    private final LogCollector collector = new LogCollector();
    private LocalServer gateway;
    /**
     * The last String event that onEvent received from EventBus.
     */
    private String posted;

    private void listen(String eventName) {
        EventObject event = new EventObject();
        event.setEventName(eventName);
        event.setCallbackid(eventName + "-cb");
        // With code 0 and empty data this gives, for example, "foreground:0:".
        event.setCallback((code, msg, data) -> page.add(eventName + ":" + code + ":" + data));
        YUEventBus.getInstance().addEventListener(event);
    }

    /** Points the app's gateway at a local log collector, as the settings file does on a device. */
    private void startGateway() throws Exception {
        gateway = new LocalServer().route("/log/log-collector/t0001", collector);
        TraceAndHttpTest.startApp("address_gateway_new=" + gateway.url("/") + "\n");
    }

    /** Waits until the collector has each named trace event as often as it is named. */
    private void awaitTraced(String... eventIds) throws Exception {
        // Each id must appear in at least as many collected events as it is listed here. For
        // example, listing before-switch twice needs two events containing "before-switch" in
        // quotes.
        TraceAndHttpTest.await(() -> Arrays.stream(eventIds).allMatch(id -> Arrays.stream(eventIds).filter(id::equals).count()
                <= collector.events.stream().filter(e -> e.contains("\"" + id + "\"")).count()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        for (String name : new String[]{"foreground", "background", "pushMessage"}) {
            // The callback ids follow listen()'s naming scheme. YUEventBus is a singleton, so
            // listeners left here would keep appending to a later test's list.
            YUEventBus.getInstance().removeEventListener(name + "-cb");
        }
        EventBus.getDefault().unregister(this);
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void backgroundAndForegroundReachTheListenerAndTheTrace() throws Exception {
        startGateway();
        PreferencesUtil.getInstance().saveParam("isfirst", false);
        listen("foreground");
        listen("background");
        // A plain Activity is enough because the events come from the application watching every
        // activity. Pausing and stopping, then starting and resuming, gives foreground,
        // background, foreground.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        screen.start().resume();
        assertEquals("[foreground:0:, background:0:, foreground:0:]", page.toString());
        awaitTraced("app-startup", "before-switch", "after-switch", "before-switch");
    }

    /**
     * Receives String posts on the main thread once register(this) has been called.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(String event) {
        posted = event;
    }

    @Test
    public void pushedMessageReachesTheListenerAndItsNotificationClickPostsClick() throws Exception {
        startGateway();
        // Push handling is set up before anything is delivered, so both messages below reach it.
        JpushApplication.INSTANCE.onCreate(app);
        listen("pushMessage");
        EventBus.getDefault().register(this);
        CustomMessage message = new CustomMessage();
        message.messageId = "m1";
        message.title = "Transfer";
        message.message = "100 received";
        message.extra = "{\"account\":\"6222\"}";
        JPushInterface.deliver(app, message);
        NotificationMessage notice = new NotificationMessage();
        notice.msgId = "n1";
        // Id 7 is the id the notification is later looked up by in NotificationManager.
        notice.notificationId = 7;
        notice.notificationTitle = "Bill";
        notice.notificationContent = "Due today";
        JPushInterface.deliver(app, notice);
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(7);
        // Sending the content intent stands in for the user tapping the notification.
        shown.contentIntent.send();
        idle();

        assertEquals(3, page.size());
        // The custom message's reply has code 1, so its data begins after the "pushMessage:1:"
        // prefix.
        JsonObject received = JsonParser.parseString(page.get(0).substring("pushMessage:1:".length())).getAsJsonObject();
        assertEquals("receive", received.get("messageType").getAsString());
        assertEquals("m1", received.get("messageId").getAsString());
        assertEquals("100 received", received.get("body").getAsString());
        assertEquals("6222", received.getAsJsonObject("messageData").get("account").getAsString());
        assertTrue(page.get(1), page.get(1).contains("\"messageType\":\"receive\"") && page.get(1).contains("Due today"));
        // The tap produces a third page event of type click for message n1, and a "click" post on
        // EventBus.
        assertTrue(page.get(2), page.get(2).contains("\"messageType\":\"click\"") && page.get(2).contains("\"messageId\":\"n1\""));
        assertEquals("click", posted);
        awaitTraced("cid-receive", "cid-receive");
    }

    @Test
    public void ttsServiceSpeaksSpeechTextThroughSystemTTS() {
        // Clears the cached singleton so this test gets a freshly created TextToSpeech engine.
        ReflectionHelpers.setStaticField(SystemTTS.class, "singleton", null);
        TextToSpeech engine = SystemTTS.getInstance(app).getTextToSpeech();
        TTSService.mCallback = (code, msg, data) -> page.add(code + ":" + msg);
        // a request before the engine has started is not handed to it
        Robolectric.buildService(TTSService.class, new Intent().putExtra("speechText", "{\"content\":\"早\"}")).create().startCommand(0, 1);
        idle();
        assertNull(shadowOf(engine).getLastSpokenText());
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // Making Chinese available and then reporting a successful init is what a ready engine
        // does. Callbacks from the earlier request are then cleared.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        page.clear();
        Robolectric.buildService(TTSService.class, new Intent().putExtra("speechText", "{\"content\":\"您的账户到账100元\"}"))
                .create().startCommand(0, 1);
        idle();
        assertEquals("您的账户到账100元", shadowOf(SystemTTS.getInstance(app).getTextToSpeech()).getLastSpokenText());
        // Exactly one callback is expected for the second request: code 0 with "Speech finished".
        assertEquals("[0:Speech finished]", page.toString());
    }

    @Test
    public void appSdkInitRunsOnlyInTheMainProcess() {
        HostSetup.asOnDevice(app);
        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The only listed process has this pid but the ":pushcore" name, so the app sees itself as
        // outside the main process. Init must then register nothing and create no channel.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                BuildConfig.APPLICATION_ID + ":pushcore", Process.myPid(), null)));
        SdkInitHelper.appSdkInit(app);
        assertEquals("", JPushInterface.getRegistrationID(app));
        assertNull(nm.getNotificationChannel(LocalNotificationManager.CHANNEL_ID));

        // asOnDevice restores the main-process entry, so the second init does register with push
        // and create the notification channel.
        HostSetup.asOnDevice(app);
        SdkInitHelper.appSdkInit(app);
        assertNotEquals("", JPushInterface.getRegistrationID(app));
        assertNotNull(nm.getNotificationChannel(LocalNotificationManager.CHANNEL_ID));
        assertNotNull(ARouter.getInstance());
        assertNotNull(com.iflytek.cloud.SpeechSynthesizer.createSynthesizer(app, null));
    }
}
