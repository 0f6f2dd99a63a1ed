/*
 * Drives MainActivity's startup version check against a locally started StubServer and reads the
 * outcome from shared preferences, the dialog shadow and the download manager shadow. The
 * installed version code decides the outcome: with the real code no offer appears, and with it
 * forced to 0 the server's version counts as newer and a full-screen offer opens. offerUpdate is
 * the setup the two download tests share: it brings up the offer and taps one of its buttons, and
 * the tests then inspect the queued download request. Asynchronous results are polled with
 * ArticleTest's waitFor.
 */
package com.tallario._activity;

import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.utils.DownloadInfo;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.FullScreenDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** MainActivity's update check against the stand-in's version answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void offersTheUpdateOnlyWhenTheServersVersionIsNewer() throws Exception {
        // The server must be up before the activity is built, because setup() starts the version
        // check that queries it.
        StubServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        // A saved package name is seeded first. The check is expected to clear it when no update
        // applies, so the cleared name shows that the check ran to the end.
        PreferenceUtils.putString(app, DownloadInfo.nameKey, "tallario-1.0.apk");
        Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor only polls. The assertEquals after it repeats the condition, so the test still
        // fails if the wait ends without the name being cleared.
        waitFor(() -> PreferenceUtils.getString(app, DownloadInfo.nameKey).isEmpty());
        assertEquals("", PreferenceUtils.getString(app, DownloadInfo.nameKey));
        assertFalse(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);

        // Forcing the installed versionCode to 0 makes any version the server reports newer, so
        // this second launch must show the offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof FullScreenDialog && offer.isShowing());
        // The expected text is read from the same seed file the server serves. Its description
        // stores line breaks as '|', which the dialog shows as newlines, so "a|b" is expected as
        // "a", newline, "b".
        JSONObject version = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")).getJSONObject("version");
        assertEquals(version.getString("desc").replace("|", "\n"), ((TextView) offer.findViewById(R.id.show_version_tv_content)).getText().toString());
        // A positive stored time shows that the check recorded when it last ran.
        assertTrue(PreferenceUtils.getLong(app, app.getString(R.string.check_version_time)) > 0);
    }

    /**
     * Starts the server, grants storage write permission, forces versionCode 0 so the offer
     * appears, then taps confirm when accept is true and cancel otherwise. Returns the system
     * DownloadManager, whose shadow records any enqueued request.
     */
    static DownloadManager offerUpdate(boolean accept) throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        ShadowDialog.getLatestDialog().findViewById(accept ? R.id.show_version_btn_confirm : R.id.show_version_btn_cancel).performClick();
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Accepting the offer hands the package to the system download service; when it is done the installer opens on it. */
    @Test
    public void acceptedUpdateIsDownloadedAndOpensTheInstaller() throws Exception {
        DownloadManager dm = offerUpdate(true);
        Application app = RuntimeEnvironment.getApplication();
        // The confirm tap must queue exactly one request.
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The app keeps its download id under this preference key. The test uses the id to find
        // the same request and later to address the completion broadcast.
        long id = PreferenceUtils.getLong(app, "sp_key_install_id");
        DownloadManager.Request request = shadowOf(dm).getRequest(id);

        // The system's download service (the host's part) fetches the package into the destination the app named.
        File target = new File(Uri.parse(shadowOf(request).getDestination().toString()).getPath());
        target.getParentFile().mkdirs();
        // The server's certificate is trusted by loading this PKCS12 store as the only trust
        // material. Because the socket factory is set on this one connection, the JVM-wide
        // defaults stay unchanged.
        java.security.KeyStore stub = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream keys = new java.io.FileInputStream("stubs/server/stub.p12")) {
            stub.load(keys, "changeit".toCharArray());
        }
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        trust.init(stub);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        javax.net.ssl.HttpsURLConnection get = (javax.net.ssl.HttpsURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        get.setSSLSocketFactory(tls.getSocketFactory());
        try (InputStream in = get.getInputStream()) {
            // Files.copy throws if the target already exists, so each run needs a fresh
            // destination.
            Files.copy(in, target.toPath());
        }
        // On a device the public Download folder lies in the external storage folder; Robolectric keeps them apart unless told.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(target.getParentFile().getParentFile().toPath());
        // This sends the broadcast the system would send when the transfer ends, carrying the id
        // the app stored. Idling the main looper afterwards delivers it to the app's receiver.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's reaction is read as the next started activity: a VIEW intent on the
        // downloaded file with the package-archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("tallario-1.0_v204.apk"));
        assertTrue(target.length() > 0 && target.getName().equals("tallario-1.0_v204.apk"));
    }

    @Test
    public void laterDownloadsNothing() throws Exception {
        // Tapping cancel must leave the download shadow with no requests at all.
        assertEquals(0, shadowOf(offerUpdate(false)).getRequestCount());
    }

}
