/*
 * Tests the open-bank H5 entry flow under Robolectric. userLogin starts LoadingActivity, which
 * queries a local server for the page URL; the listener is then told the outcome and the web
 * screen is started. Two RSA pairs are made once per class. The server route holds the server's
 * private key and the app's public key, and MyOkhttpUtils gets the server's public key and the
 * app's private key, so each side can read what the other encrypts for it. login drives the start
 * and waits; the tests check the web page and its bridge, denied file-chooser permissions, a
 * failure answer and the ZXBalanceEnquiry native module.
 */
package com.pridetra.openbank.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;

import com.pridetra.openbank.h5sdk.myInterface.AndroidInterface;
import com.pridetra.openbank.h5sdk.network.MyOkhttpUtils;
import com.pridetra.openbank.h5sdk.network.encrypt.Base64Util;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import fox.core.Platform;
import fox.core.proxy.system.natives.ZXBalanceEnquiryNative;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;

import localserver.LocalServer;
import localserver.PageUrlQuery;
import openbank.sdk.core.base.utils.permission.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class OpenBankTest {
    /**
     * One RSA pair for the server side and one for the app side, made once in keys() and shared by
     * every test of the class.
     */
    static KeyPair serverKeys, appKeys;
    LocalServer server;
    /**
     * Set by the login listener; it stays null until the listener answers, and login waits on
     * that.
     */
    Boolean ok;
    String result;

    @BeforeClass
    public static void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        serverKeys = generator.generateKeyPair();
        appKeys = generator.generateKeyPair();
    }

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        // The route gets the server's private key, the app's public key, and the page URL it hands
        // back in its answer.
        server.route("/auth/pageUrlQuery", new PageUrlQuery(serverKeys.getPrivate(), appKeys.getPublic(), server.url("/h5/open.html")));
        // Static fields of MyOkhttpUtils are set afresh before each test so the login query goes
        // to this server; failureAnswerGoesToTheListener overrides rsaPublicKey after this runs.
        MyOkhttpUtils.pageUrlQuery = server.url("/auth/pageUrlQuery");
        MyOkhttpUtils.rsaPublicKey = Base64Util.encode(serverKeys.getPublic().getEncoded());
        MyOkhttpUtils.rsaPrivateKey = Base64Util.encode(appKeys.getPrivate().getEncoded());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** userLogin → LoadingActivity, which the user may leave at once; waits for the query's answer; returns the activity it started next. */
    Intent login(Consumer<ActivityController<LoadingActivity>> leave) throws Exception {
        // requestId and channel sit inside publicData and sceneCode at the top level; the header
        // and URL checks later expect these values back.
        HashMap<String, Object> publicData = new HashMap<>();
        publicData.put("channel", "AQJ");
        publicData.put("requestId", "r-42");
        HashMap<String, Object> body = new HashMap<>();
        body.put("sceneCode", "IQ3001");
        body.put("publicData", publicData);
        // A plain host activity. Robolectric records the LoadingActivity intent that userLogin
        // starts instead of running it, so that screen is built by hand below from the recorded
        // intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OpenBank.userLogin(host, body, (isTrue, message) -> {
            ok = isTrue;
            result = message;
        });
        Intent loading = shadowOf(host).getNextStartedActivity();
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, loading).setup();
        LoadingActivity activity = controller.get();
        // leave runs right after setup; for example, pausing and stopping the screen stands for
        // the user going to the home screen.
        leave.accept(controller);
        // Loops until the listener has answered and the loading screen is finishing, or ten
        // seconds pass; the assert below fails on a timeout.
        for (long end = System.currentTimeMillis() + 10000; (ok == null || !activity.isFinishing()) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        // Null when the loading screen started nothing next, as in the failure test.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void userLoginOpensThePageThatGetsTheHeader() throws Exception {
        // A no-op leave keeps the loading screen in front throughout.
        Intent web = login(controller -> {});
        assertTrue(result, ok);
        assertEquals("0000", new JSONObject(result).getString("code"));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        // The page URL is the one the server returned, with the body's sceneCode appended as a
        // query parameter.
        assertEquals(server.url("/h5/open.html?sceneCode=IQ3001"), webView.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        // Reporting progress 100 to the chrome client must hide the progress bar.
        webView.getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // The page bridge is registered on the web view under the name pridetra.
        AndroidInterface page = (AndroidInterface) webView.getJavascriptInterface("pridetra");
        page.getHeaderInfo();
        ShadowLooper.idleMainLooper();
        // getHeaderInfo answers by loading a javascript: URL, so the last loaded URL is the
        // script. Its single argument is a JSON string literal: JSONTokener reads the literal and
        // the resulting string is parsed as an object.
        String script = webView.getLastLoadedUrl();
        String prefix = "javascript:headMessage(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        JSONObject header = new JSONObject((String) new JSONTokener(script.substring(prefix.length(), script.length() - 1)).nextValue());
        assertEquals("r-42", header.getString("requestId"));
        assertEquals("AQJ", header.getString("channel"));

        page.setTitle("{\"titleText\":\"开户\"}");
        ShadowLooper.idleMainLooper();
        // The page's setTitle JSON sets the title view text to its titleText.
        assertEquals("开户", activity.titleView.getText().toString());

        // a file input whose permissions are denied gets no file
        List<Uri[]> chosen = new ArrayList<>();
        // chosen::add stands in for the page's file callback, so what the page would receive is
        // recorded.
        webView.getWebChromeClient().onShowFileChooser(activity.webView, chosen::add, null);
        ShadowLooper.idleMainLooper();
        // The permission request runs through a fragment tagged with its class name; its result is
        // fed in directly with the three denials given here.
        PermissionHelper.RequestFragment request = (PermissionHelper.RequestFragment) activity.getFragmentManager().findFragmentByTag(PermissionHelper.RequestFragment.class.getName());
        request.onRequestPermissionsResult(1, request.permissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, chosen.size());
        // With the permissions denied, the chooser still answers exactly once, and with null.
        assertNull(chosen.get(0));
        // A cancelled activity result arriving after that answer must not throw.
        activity.onActivityResult(activity.requestCode, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void failureAnswerGoesToTheListener() throws Exception {
        // the request is encrypted for a key the server does not hold
        MyOkhttpUtils.rsaPublicKey = Base64Util.encode(appKeys.getPublic().getEncoded());
        // the user has left the app for the home screen meanwhile
        assertNull(login(controller -> controller.pause().stop()));
        assertFalse(ok);
        // The listener gets false, a message whose code is 1000, and the loading screen starts no
        // web page.
        assertEquals("1000", new JSONObject(result).getString("code"));
    }

    @Test
    public void zxBalanceEnquiryModuleStartsTheLogin() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The module finds its host through the registered activity, so the activity is registered
        // only around the call.
        Platform.getInstance().registerActivity(host);
        List<String> answers = new ArrayList<>();
        new ZXBalanceEnquiryNative().call("open", "{\"sceneCode\":\"IQ3001\",\"requestId\":\"r-7\"}", (code, msg, data) -> answers.add(code));
        Platform.getInstance().unRegisterActivity(host);
        // The module's answer (code 0) has already arrived by the time the call returns.
        assertEquals("[0]", answers.toString());
        Intent loading = shadowOf(host).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The sceneCode given to the module ends up in the body that OpenBank keeps.
        assertEquals("IQ3001", OpenBank.getBody().get("sceneCode"));
    }
}
