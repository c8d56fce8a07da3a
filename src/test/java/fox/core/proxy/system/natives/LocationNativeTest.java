/*
 * Drives the location native through its bridge calls and checks the answers that the base class's
 * callback records as "code payload". The fix helper feeds a GPS location into Robolectric's
 * shadow location manager and drains the main looper, so listeners have run before the assertions.
 * The tests cover a one-shot position, a watch that reports until it is cleared, a watch with no
 * maximumAge that is throttled, opening a map, and the codes for malformed parameters and a
 * refused permission. The after-hook stops every location request on the shared callback, so a
 * watch left by one test cannot answer into the next.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import fox.core.Platform;
import fox.core.proxy.utils.GetLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationNativeTest extends NativeTestBase {

    /**
     * Sets up and delivers one GPS fix. The provider is enabled before the fix is simulated, and
     * the looper is idled afterwards so the native's listener has answered before this returns.
     */
    private void fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        // Elapsed-realtime nanos are derived from the millisecond time, so 1000 ms becomes
        // 1,000,000,000 ns and fixes given in order also move forward on the elapsed clock.
        location.setElapsedRealtimeNanos(time * 1000000);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(location);
        idle();
    }

    @After
    public void clearWatches() {
        GetLocation.getInstance().stopAllLocation(callback);
    }

    @Test
    public void oneShotPositionIsTheDevicesFix() throws Exception {
        fix(31.23, 121.47, 1000);
        new LocationNative().call("getCurrentPosition", "", "cb1", callback);
        idle();
        assertEquals(1, answers.size());
        // The message argument shows the whole answer if the code prefix is wrong. The JSON
        // payload starts at index 2, after "0 ".
        assertTrue(answers.get(0), answers.get(0).startsWith("0 "));
        JSONObject position = new JSONObject(answers.get(0).substring(2));
        assertEquals(121.47, position.getJSONObject("coords").getDouble("longitude"), 1e-9);
        assertEquals("GCJ-02", position.getString("coordsType"));

        // A later fix must not add a second answer, because a one-shot request answers only once.
        fix(31.24, 121.48, 2000);
        assertEquals(1, answers.size());
    }

    @Test
    public void watchReportsEachFixUntilCleared() throws Exception {
        // maximumAge 0 is given so that both fixes, one second apart, are reported.
        new LocationNative().call("watchPosition", "{\"watchId\":\"w1\",\"eventName\":\"locationDidChanged\",\"maximumAge\":0}", "cb2", callback);
        fix(31.23, 121.47, 1000);
        fix(31.24, 121.48, 2000);
        assertEquals(2, answers.size());
        // The second answer carries code 1 and the newer longitude, which is how watch updates are
        // told apart from the initial 0.
        assertTrue(answers.get(1), answers.get(1).startsWith("1 ") && answers.get(1).contains("121.48"));

        // The watch is cleared by the callback id that started it, cb2. The clear itself becomes
        // the third answer, with code 0 and an empty payload.
        new LocationNative().call("clearWatch", "{\"callbackid\":\"cb2\"}", "cb3", callback);
        // This fix comes after the clear, so the answer count has to stay at three.
        fix(31.25, 121.49, 3000);
        assertEquals("0 ", answers.get(2));
        assertEquals(3, answers.size());
    }

    @Test
    public void watchWithoutMaximumAgeReportsEveryThirtySeconds() {
        new LocationNative().call("watchPosition", "{\"watchId\":\"w1\",\"eventName\":\"locationDidChanged\"}", "cb6", callback);
        fix(31.23, 121.47, 1000);
        // This fix is 31 s after the first one (1000 ms to 32000 ms), which is beyond a
        // thirty-second interval, so both fixes give answers.
        fix(31.24, 121.48, 32000);
        assertEquals(2, answers.size());
    }

    @Test
    public void mapAnswersTheShopItShowed() {
        new LocationNative().call("openMap", "{\"shopId\":\"s6\"}", "cb4", callback);
        idle();
        assertEquals("[0 {\"shopId\":\"s6\"}]", answers.toString());
    }

    @Test
    public void badParamsAndRefusalAnswerTheirCodes() {
        LocationNative location = new LocationNative();
        location.call("watchPosition", "{\"eventName\":\"locationDidChanged\"}", "cb5", callback);
        location.call("watchPosition", "{\"watchId\":\"w\",\"eventName\":\"netChange\"}", "cb5", callback);
        // clearWatch for cb5 has no watch to remove, because both watchPosition calls above were
        // rejected.
        location.call("clearWatch", "{\"callbackid\":\"cb5\"}", "cb5", callback);
        location.call("openMap", "shop", "cb5", callback);
        location.call("stop", "{}", "cb5", callback);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is denied and the host is unregistered before the last call. The test
        // expects code 29002 for getCurrentPosition in that state.
        Platform.getInstance().unRegisterActivity(host);
        location.call("getCurrentPosition", "{}", "cb5", callback);
        // The codes line up with the calls in order: missing watchId, unsupported event, unknown
        // watch, unparseable openMap params, unknown method "stop", then the refused position
        // request.
        assertEquals("[29004 , 29001 , 29005 , 2 , 2 , 29002 ]", answers.toString());
    }
}
