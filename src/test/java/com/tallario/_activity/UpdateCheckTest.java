package com.tallario._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.utils.DownloadInfo;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.FullScreenDialog;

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
        StubServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, DownloadInfo.nameKey, "tallario-1.0.apk");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> PreferenceUtils.getString(app, DownloadInfo.nameKey).isEmpty());
        assertEquals("", PreferenceUtils.getString(app, DownloadInfo.nameKey));
        assertFalse(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof FullScreenDialog && offer.isShowing());
        JSONObject version = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")).getJSONObject("version");
        assertEquals(version.getString("desc").replace("|", "\n"), ((TextView) offer.findViewById(R.id.show_version_tv_content)).getText().toString());
        assertTrue(PreferenceUtils.getLong(app, app.getString(R.string.check_version_time)) > 0);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
