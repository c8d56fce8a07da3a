/*
 * Gives each native test a started host screen registered with Platform, a list that the shared
 * callback fills with one "code payload" string per answer, and helpers that step the main looper
 * and move intents and results between screens. startHost prepares Platform, paths, routing and
 * permissions before it builds the host, and stopHost unregisters the host afterwards. A typical
 * test does call, next, run, reply, then reads answers.
 */
package fox.core.proxy.system.natives;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.resource.utils.BaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import fox.app.HostSetup;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A page's host screen, the answers a native gives it, and the screens it starts for results. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class NativeTestBase {
    /**
     * Synchronized so that answers added off the test thread, which waitForAnswer polls for, do
     * not race with reads.
     */
    protected final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    /**
     * The message argument is dropped. An empty payload leaves a trailing space, as in "0 ", and
     * tests compare that text literally.
     */
    protected final ICallback callback = (code, msg, payload) -> answers.add(code + " " + payload);
    protected Application app;
    protected BaseActivity host;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        Platform.getInstance().setApplication(app);
        Platform.getInstance().initUIEventExecutor();
        BaseInfo.initPath();
        HostSetup.asOnDevice(app);
        ARouter.init(app);
        // Granted up front, so a test that wants a refusal has to deny the permission again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The host is both registered and set as the base activity, and stopHost undoes both.
        Platform.getInstance().registerActivity(host);
        Platform.getInstance().setBaseActivity(host);
    }

    @After
    public void stopHost() {
        Platform.getInstance().unRegisterActivity(host);
        Platform.getInstance().cleanBaseActivity();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so posted callbacks and starts have happened
        // before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent next(Activity from) {
        // Idles first so a start posted to the looper has been recorded. Returns null when no
        // start is pending.
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as the system would. */
    protected static Activity run(Intent intent) throws ClassNotFoundException {
        // setup drives the new activity through create, start and resume, with the intent as its
        // launch intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    protected static void reply(Activity to, Intent request, int resultCode, Intent data) {
        // Delivers the result as onActivityResult for the given request, then idles so posted
        // answers run.
        shadowOf(to).receiveResult(request, resultCode, data);
        idle();
    }

    /** Hands the finished screen's result to the screen that started it. */
    protected static void reply(Activity to, Intent request, Activity finished) {
        reply(to, request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected String waitForAnswer() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds in all. Each round idles the looper.
        // Returns the first answer, or null if none arrived.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        return answers.isEmpty() ? null : answers.get(0);
    }
}
