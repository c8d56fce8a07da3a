/*
 * Checks, under Robolectric with a plain Application, the shared rules the native bridge modules
 * rest on: listener registration and dispatch on the YUEventBus singleton, event JSON round trips
 * through ParseUtil, the mapping between page paths such as "_doc/..." and absolute app paths,
 * JsonHelper defaults on missing or bad input, and how PermissionHelper hands an activity's
 * permission result to its callback. Every callback writes a string into the answers list, and
 * each test asserts on its exact contents, so the order in which answers arrive matters. setUp
 * gives Platform the Robolectric application and then initialises the BaseInfo paths that the path
 * assertions compare against.
 */
package fox.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.resource.utils.BaseInfo;
import fox.core.resource.utils.FileOperate;
import fox.core.util.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import static org.junit.Assert.*;

/** The rules the bridge modules rest on: events, page paths, JSON input and permission answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRulesTest {
    /**
     * Collects every answer as text, either "callbackId:code:payload" from listener callbacks or
     * "granted n" / "declined permission" from the permission callback; JUnit builds a new test
     * instance per method, so each test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // Platform is a singleton, so each test re-registers the application before anything reads
        // paths or activities from it.
        Platform.getInstance().setApplication(RuntimeEnvironment.getApplication());
        BaseInfo.initPath();
    }

    /**
     * Builds an event listener whose callback records "callbackId:code:payload" and drops the
     * message; for example, run("1", "", "backbutton") on id cb1 adds "cb1:1:backbutton".
     */
    private EventObject listener(String name, String callbackId) {
        EventObject event = new EventObject();
        event.setEventName(name);
        event.setCallbackid(callbackId);
        event.setCallback((code, msg, payload) -> answers.add(callbackId + ":" + code + ":" + payload));
        return event;
    }

    @Test
    public void eventBusPostsOnlyToListenersOfThatEvent() {
        YUEventBus bus = YUEventBus.getInstance();
        EventObject back = listener("backbutton", "cb1");
        assertTrue(bus.addEventListener(back));
        assertTrue(bus.addEventListener(listener("netChange", "cb2")));
        // A freshly built object with the same name and id counts as already present, while the
        // same name under id cb3 does not, so lookup compares fields rather than object identity.
        assertTrue(bus.isHasExistEvent(listener("backbutton", "cb1")));
        assertFalse(bus.isHasExistEvent(listener("backbutton", "cb3")));

        // Only the "backbutton" listener is reached; the netChange listener cb2 gets nothing, and
        // the lambda answers with the event's own name, giving the single entry
        // "cb1:1:backbutton".
        bus.postEvent(YUEventType.BACK_BUTTON, (event, callback) -> callback.run("1", "", event.getEventName()));
        assertEquals("[cb1:1:backbutton]", answers.toString());

        // Removal is by callback id and reports whether something was removed: true the first time
        // and false for an id already gone, after which a further post adds no answer.
        assertTrue(bus.removeEventListener("cb1"));
        assertFalse(bus.removeEventListener("cb1"));
        bus.postEvent(YUEventType.BACK_BUTTON, (event, callback) -> callback.run("1", "", ""));
        assertEquals(1, answers.size());
        // The bus is a process-wide singleton, so cb2 is removed here to keep it from answering
        // posts in other tests.
        bus.removeEventListener("cb2");
    }

    @Test
    public void eventDataSurvivesTheBridgeJson() throws JSONException {
        EventObject event = listener("locationDidChanged", "cb");
        event.setData(new JSONObject("{\"isOnceLocation\":true,\"geocode\":\"1\"}"));
        // The event is serialised and parsed back: the JSONObject data and the callback id
        // survive, but the callback lambda is not carried in the JSON and comes back null.
        String json = ParseUtil.getParserFactory().getString(event);
        EventObject back = (EventObject) ParseUtil.getParserFactory().getObject(json, EventObject.class);
        assertTrue(back.getData().getBoolean("isOnceLocation"));
        assertEquals("cb", back.getCallbackid());
        assertNull(back.getCallback());
    }

    @Test
    public void pagePathsMapToAppFilesAndBack() {
        // A "_doc/" prefix is replaced by BaseInfo.sDocPath, and convert2RelPath turns that
        // absolute path back into the same page path.
        String doc = FileOperate.convert2AbsFullPath("_doc/gallery/a.jpg");
        assertEquals(BaseInfo.sDocPath + "gallery/a.jpg", doc);
        assertEquals("_doc/gallery/a.jpg", FileOperate.convert2RelPath(doc));
        // A "www/" path without the underscore maps under sBaseFsRootPath, but converting back
        // yields "_www/index.html", so the round trip adds the underscore.
        assertEquals(BaseInfo.sBaseFsRootPath + "www/index.html", FileOperate.convert2AbsFullPath("www/index.html"));
        assertEquals("_www/index.html", FileOperate.convert2RelPath(FileOperate.convert2AbsFullPath("www/index.html")));
        assertEquals("/sdcard/x.png", FileOperate.convert2AbsFullPath("file:///sdcard/x.png"));
        assertEquals("/other/x.png", FileOperate.convert2RelPath("/other/x.png"));
    }

    @Test
    public void jsonHelpersOnMissingKeysAndBadInput() throws JSONException {
        JSONObject json = JsonHelper.parser("{\"a\":\"1\",\"n\":null}");
        assertEquals("1", JsonHelper.getValue(json, "a", "d"));
        assertEquals("d", JsonHelper.getValue(json, "missing", "d"));
        // A key holding JSON null yields null rather than the text "null", and a null object
        // yields the default, here also null.
        assertNull(JsonHelper.getValue(json, "n", null));
        assertNull(JsonHelper.getValue(null, "a", null));
        // isNullObject treats both the empty string and the literal text "null" as empty.
        assertTrue(JsonHelper.isNullObject(""));
        assertTrue(JsonHelper.isNullObject("null"));
        // parser throws JSONException on malformed text instead of returning null, so callers must
        // catch it.
        try {
            JsonHelper.parser("{bad");
            fail("bad JSON parsed");
        } catch (JSONException expected) {
            // the bridge answers such input with a parameter error
        }
        // A known storage code maps to a non-empty message, and an unknown code maps to "" rather
        // than null.
        assertNotEquals("", GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS));
        assertEquals("", GlobalCode.Storage.getMsgByCode("no such code"));
    }

    @Test
    public void permissionAnswerReachesItsCallback() {
        // A BaseActivity is built and registered because the answers below only arrive through
        // activity.onRequestPermissionsResult, so the test relies on BaseActivity forwarding
        // results to PermissionHelper.
        Activity activity = Robolectric.buildActivity(fox.core.base.BaseActivity.class).setup().get();
        Platform.getInstance().registerActivity(activity);
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                answers.add("granted " + permissions.length);
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                answers.add("declined " + permissions[0]);
            }
        };
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, "camera", callback);
        // A permission not yet granted produces no answer until the activity's result comes back.
        assertTrue(answers.toString(), answers.isEmpty());
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // One granted result answers onPermissionGranted with the one permission asked for, giving
        // "granted 1".
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, "contacts", callback);
        request = Shadows.shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, "contacts", callback);
        request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // An empty result, as when a request is interrupted, still counts as declined and still
        // reports READ_CONTACTS, so the helper keeps the permissions it asked for per request
        // rather than reading them from the result arrays.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("[granted 1, declined android.permission.READ_CONTACTS, declined android.permission.READ_CONTACTS]", answers.toString());

        // Once CAMERA is granted in the shadow application, the request answers at once without
        // any result round trip, becoming the fourth answer.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, "camera", callback);
        assertEquals("granted 1", answers.get(3));
        // Unregistering keeps this activity from staying on the Platform singleton for later
        // tests.
        Platform.getInstance().unRegisterActivity(activity);
    }
}
