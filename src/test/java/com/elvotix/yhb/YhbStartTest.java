/*
 * Checks how the SDK's entry points build the page address and start YhbWebActivity from a plain
 * host activity. Each go method must pass a WEB_URL whose query carries signData, placed by mode:
 * before the token route, between appKey and ticket, or added to an existing query. The length of
 * the signature shows how many RSA blocks were used. Bad addresses must only raise a toast.
 */
package com.elvotix.yhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.robolectric.Robolectric;

import com.elvotix.yhb.core.YHB;
import com.elvotix.yhb.core.YhbWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import fox.core.Platform;
import fox.core.proxy.system.natives.zxjrNative;

@RunWith(RobolectricTestRunner.class)
public class YhbStartTest extends YhbTestSupport {
    /** The SDK is opened from the app's top activity. */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes the next started intent, checks that it targets YhbWebActivity and returns its
     * WEB_URL, so successive calls read the starts in order.
     */
    private String startedUrl() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(YhbWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("WEB_URL");
    }

    /** RSA blocks of 128 bytes, one per 117 bytes of the signed query. */
    private static int signatureBytes(String url) {
        // Keeps the signData value up to the next & or #.
        String sign = url.replaceAll(".*signData=([^&#]*).*", "$1");
        return Base64.decode(sign, Base64.NO_WRAP).length;
    }

    @Test
    public void goWithTokenOpensTheSignedPage() throws Exception {
        // The channel alone is 68 characters long.
        String channel = "channel-" + "c".repeat(60);
        YHB.with(app).baseUrl("https://yhb.test/h5").phone("13800000000").channel(channel).goWithToken("tk1");
        String url = startedUrl();
        // The token goes after the #, in the page's route, not in the signed query.
        assertTrue(url, url.matches("https://yhb\\.test/h5\\?signData=[A-Za-z0-9+/=]+#/\\?token=tk1"));
        // appId, appName, version, time, entry, phone and the channel make two blocks; without them, one.
        assertEquals(256, signatureBytes(url));
        // Without phone and channel the query fits one block: 128 bytes means at most 117 bytes
        // were signed, while the 256 above means 118 to 234.
        YHB.with(app).baseUrl("https://yhb.test/h5").goWithToken("tk1");
        assertEquals(128, signatureBytes(startedUrl()));

        // The activity must load the URL exactly as built and expose sdk_version; its method is
        // called by reflection because the test only holds it as an Object.
        start(url);
        assertEquals(url, shadowOf(view(R.id.xwft_web_view)).getLastLoadedUrl());
        Object sdk = shadowOf(view(R.id.xwft_web_view)).getJavascriptInterface("sdk_version");
        Method version = sdk.getClass().getMethod("android_sdk_version");
        assertEquals("1.3.3", version.invoke(sdk));
    }

    @Test
    public void zxjrModuleOpensTheTokenPageOrLetsYhbRefuseIt() throws Exception {
        // zxjrNative starts the page from the activity that Platform has registered, so app stays
        // registered for both calls.
        Platform.getInstance().registerActivity(app);
        // The full call opens the token page; the empty one has no baseUrl, so YHB must toast and
        // start nothing.
        new zxjrNative().call("open", "{\"baseUrl\":\"https://yhb.test/h5\",\"phone\":\"1\",\"channel\":\"c\",\"token\":\"tk2\"}", null);
        new zxjrNative().call("open", "{}", null);
        Platform.getInstance().unRegisterActivity(app);
        assertTrue(startedUrl().endsWith("#/?token=tk2"));
        assertEquals("地址错误，请传入域名", ShadowToast.getTextOfLatestToast());
        // Only one activity was started, and startedUrl already consumed it.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ticketAndUrlModesSignTheirUrls() {
        // Ticket mode signs with appKey h5_market, puts the ticket in the query, and ends in the
        // empty route #/.
        YHB.with(app).baseUrl("https://yhb.test/h5").phone("1").channel("c").goWithTicket("t9");
        assertTrue(startedUrl().matches("https://yhb\\.test/h5\\?appKey=h5_market&signData=[^&#]+&ticket=t9#/"));
        // goWithUrl keeps an existing query and appends &signData, or adds ?signData when there is
        // no query; in both cases it goes before the route.
        YHB.with(app).baseUrl("https://yhb.test").goWithUrl("https://yhb.test/p?a=1#/home");
        assertTrue(startedUrl().matches("https://yhb\\.test/p\\?a=1&signData=[^&#]+#/home"));
        YHB.with(app).baseUrl("https://yhb.test").goWithUrl("https://yhb.test/p#/home");
        assertTrue(startedUrl().matches("https://yhb\\.test/p\\?signData=[^&#]+#/home"));
        // Without baseUrl, only the route is checked to survive.
        YHB.with(app).goWithUrl("https://yhb.test/p#/home");
        assertTrue(startedUrl().endsWith("#/home"));
    }

    @Test
    public void badAddressesOnlyToast() {
        // An address without a # route is refused with a toast, a token without baseUrl is refused
        // with another toast, and neither starts an activity.
        YHB.with(app).baseUrl("https://yhb.test").goWithUrl("https://yhb.test/p");
        assertEquals("地址错误", ShadowToast.getTextOfLatestToast());
        YHB.with(app).goWithToken("tk");
        assertEquals("地址错误，请传入域名", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
