/*
 * Tests the start-up upgrade check under Robolectric against a local server. When the server
 * offers a newer app version, the user is asked in a dialog, the APK is saved under the base
 * folder's apps directory, and an install intent is started through the FileProvider. When the
 * offered version equals the installed one, no dialog appears; the H5 zip is downloaded but not
 * put in use until useNewVersionIfNeed is called. start builds the zip, registers the download and
 * version routes, reuses TraceAndHttpTest.startApp with the upgrade and gateway addresses, and
 * registers a foreground activity.
 */
package com.torlario.upgrade.apk;

import static com.obnozo.trace.TraceAndHttpTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.obnozo.trace.TraceAndHttpTest;
import com.torlario.upgrade.UpgradeManager;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fox.core.Platform;
import fox.core.resource.utils.BaseInfo;
import fox.core.security.sign.MD5Util;
import fox.core.util.PreferencesUtil;
import localserver.Download;
import localserver.LocalServer;
import localserver.VersionCheck;

/** The upgrade check at start — a newer APK is offered, downloaded and installed; else the H5 resources are updated. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllPackageUpgradeTest {
    /**
     * The bytes the APK download route serves; the first test compares the saved file with them.
     */
    final byte[] apk = "signed apk".getBytes();
    LocalServer server;
    Activity activity;

    private void start(String latestApp) throws Exception {
        // A one-entry zip with index.html; the second test reads that content back from the www
        // folder.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>1.0.1</p>".getBytes());
        }
        server = new LocalServer().route("/apk/obnozo.apk", new Download(apk)).route("/h5/www.zip", new Download(zip.toByteArray()));
        // The app check offers latestApp with the APK URL, no MD5 and true as its last argument.
        // The H5 check offers 1.0.1 with the zip URL, the zip's MD5 and false.
        server.route("/getByClient", new VersionCheck(latestApp, server.url("/apk/obnozo.apk"), null, true))
                .route("/upgrade/h5/version", new VersionCheck("1.0.1", server.url("/h5/www.zip"), MD5Util.digestMD5(zip.toByteArray()), false));
        // The upgrade address is the app-check route, and the gateway is the server root, under
        // which the H5 version route sits.
        TraceAndHttpTest.startApp("address_upgrade=" + server.url("/getByClient") + "\naddress_gateway_new=" + server.url("/") + "\n");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered so the upgrade code has an activity for its dialog and the install intent;
        // tearDown unregisters it.
        Platform.getInstance().registerActivity(activity);
    }

    @After
    public void tearDown() {
        Platform.getInstance().unRegisterActivity(activity);
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // 1.0.9 is newer than the installed 1.0.8, so the offer dialog must appear.
        start("1.0.9");
        // the device's installed app and the downloaded APK carry the same signature
        Signature signature = new Signature("cafe");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("fox.app").signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = "fox.app";
        archive.signatures = new Signature[]{signature};
        File apkFile = new File(new File(BaseInfo.sBaseFsRootPath).getAbsolutePath() + "/apps/obnozo.apk");
        // The archive info is tied to the exact path where the download must land, so its
        // signature can be matched against the installed app's.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apkFile.getAbsolutePath(), archive);

        AllPackageUpgrade.getInstance().startUpgradeCheck();
        // The dialog comes only after the version answer is back, so the main looper is pumped
        // until it shows.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version available", shadowOf(dialog).getTitle().toString());
        assertEquals("Upgrade now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI maps this test's files folder; startApp cleared FileProvider's cache so
        // that mapping is built anew.
        assertEquals("content://fox.app.share.fileProvider/apps/obnozo.apk", install.getData().toString());
        // The saved file must hold exactly the bytes the server sent.
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
    }

    @Test
    public void sameVersionUpdatesTheH5Resources() throws Exception {
        // 1.0.8 equals the installed version, so no dialog is shown and the check goes on to the
        // H5 resources.
        start("1.0.8");
        AllPackageUpgrade.getInstance().startUpgradeCheck();
        // The release version preference is empty until the H5 check is done, so the wait ends
        // once it has any value.
        await(() -> !"".equals(PreferencesUtil.getInstance().getParam(UpgradeManager.RELEASE_VERSION, "")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After the download the old resources are still the ones in use.
        assertEquals("1.0.0", WebResourceUpgradeManager.readLocalVersion());

        WebResourceUpgradeManager.useNewVersionIfNeed();
        // Only this call switches the local version to the downloaded 1.0.1 and unpacks its files
        // into the www folder.
        assertEquals("1.0.1", WebResourceUpgradeManager.readLocalVersion());
        assertEquals("<p>1.0.1</p>", new String(Files.readAllBytes(new File(BaseInfo.sWwwPath, "index.html").toPath())));
    }
}
