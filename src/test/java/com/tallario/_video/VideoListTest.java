/*
 * Robolectric tests for the home screen's video and audio playback. Each test builds MainActivity,
 * either directly or through the welcome, splash and interest-picker chain, then finds its
 * DiscoveryFragment. The video tests open the 視频 channel and play its first NDVideoPlayerStandard
 * row before checking pause, barrage, full screen, rotation and back. The field home holds the
 * activity controller, so closeHome can tear the activity down after each test. closeHome also
 * resets the AppConstants caches and the player's static flag, because they outlive any one
 * activity.
 */
package com.tallario._video;

import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.ArticleTest;
import com.tallario._activity.MainActivity;
import com.tallario._activity.SelectInterestActivity;
import com.tallario._activity.SplashActivity;
import com.tallario._activity.WelcomeActivity;
import com.tallario._fragment.DiscoveryFragment;
import com.tallario.common.AppConstants;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import stubs.server.StubServer;

/** The home's media: a video channel row's player and the audio button. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Set by openHome or by the full-start test; it stays null only if a test fails before
     * building an activity, and closeHome checks for that.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        // The host's part: Robolectric's media player prepares any source the app hands it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        StubServer.start();
    }

    @Test
    public void videoRowPlaysPausesGoesFullScreenAndBackWithItsBarrage() throws Exception {
        // playVideoRow returns only after the row reports PLAYING, so every assertion here starts
        // from a playing row.
        final NDVideoPlayerStandard row = playVideoRow(openHome());
        assertEquals("http://media.example/video/pearl-river.mp4", row.url);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, row.currentState);
        // The row and JCMediaManager's single player share one media player, so its data source
        // equal to row.url shows that the row handed over its own url.
        assertEquals(row.url, JCMediaManager.instance().mediaPlayer.getDataSource());
        assertTrue(JCMediaManager.instance().mediaPlayer.isPlaying());

        // The same start button toggles: a first click on a playing row pauses it, and a second
        // click resumes it.
        row.startButton.performClick();
        assertEquals(JCVideoPlayer.CURRENT_STATE_PAUSE, row.currentState);
        assertFalse(JCMediaManager.instance().mediaPlayer.isPlaying());
        row.startButton.performClick();
        assertTrue(JCMediaManager.instance().mediaPlayer.isPlaying());

        // The barrage starts off. Three clicks turn it on, then off (which also empties the
        // barrage view), then on again.
        assertFalse(row.danmuEnabled);
        row.danmuButton.performClick();
        assertTrue(row.danmuEnabled);
        assertEquals(View.VISIBLE, row.barrageView.getVisibility());
        assertEquals("关闭弹幕", row.danmuButton.getText().toString());
        row.danmuButton.performClick();
        assertEquals(View.GONE, row.barrageView.getVisibility());
        assertEquals(0, row.barrageView.getChildCount());
        assertEquals("打开弹幕", row.danmuButton.getText().toString());
        // Leaving the barrage on before going full screen lets the full-screen copy be checked for
        // inheriting it.
        row.danmuButton.performClick();

        row.fullscreenButton.performClick();
        // Idling the main looper runs the work the full-screen switch posted, before the current
        // player is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getFirst now returns the full-screen copy, a different instance from the row.
        JCVideoPlayer full = (JCVideoPlayer) JCVideoPlayerManager.getFirst();
        assertNotSame(row, full);
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, full.currentScreen);
        assertTrue(((NDVideoPlayerStandard) full).danmuEnabled);

        // backPress returns true because it handled leaving full screen; afterwards the row is
        // current again and still playing.
        assertTrue(JCVideoPlayer.backPress());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(row, JCVideoPlayerManager.getFirst());
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, row.currentState);
        // Leaving full screen keeps the barrage choice for this video, which the row reads when it binds again.
        assertEquals(Boolean.TRUE, AppConstants.booleanCache.get(row.url));
    }

    @Test
    public void aBarrageWhoseFirstCommentHasNoWordsRunsWithoutFailing() throws Exception {
        NDVideoPlayerStandard row = playVideoRow(openHome());
        // The row's barrage is off here and the first entry is empty. Three idle seconds let any
        // posted barrage work run, and the test passes if nothing throws and no comment view
        // appears.
        row.setDanMu(Arrays.asList("", "好看"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, row.barrageView.getChildCount());
    }

    @Test
    public void videoRowGoesFullScreenInTheHomeReachedFromTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, so WelcomeActivity starts the way the launcher would
        // start it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ViewPager guide = welcome.findViewById(R.id.viewpager);
        // Jumps to the last guide page without animation, then idles so the pager lays that page
        // out before its last child is clicked.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.getChildAt(guide.getChildCount() - 1).performClick();
        // Each step builds the next activity from ArticleTest.next of the one before: welcome,
        // then splash, then picker, then home.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, ArticleTest.next(welcome)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // A new int[] is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is answered as granted; two permissions give {0, 0}.
        splash.onRequestPermissionsResult(151, asked, new int[asked.length]);
        waitFor(splash::isFinishing);
        SelectInterestActivity picker = Robolectric.buildActivity(SelectInterestActivity.class, ArticleTest.next(splash)).setup().get();
        // Skipping the picker leads straight to the home.
        picker.findViewById(R.id.iv_activity_skip).performClick();
        home = Robolectric.buildActivity(MainActivity.class, ArticleTest.next(picker)).setup();

        NDVideoPlayerStandard row = playVideoRow(homeTab(home.get()));
        row.fullscreenButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host turns the screen as the player asks: the home stays (and keeps playing) through the turn.
        Configuration landscape = new Configuration(home.get().getResources().getConfiguration());
        // Copies the current configuration and changes only its orientation, so the change is a
        // pure rotation.
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        home.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        JCVideoPlayer full = (JCVideoPlayer) JCVideoPlayerManager.getFirst();
        // The full-screen player is found under FULLSCREEN_ID in the content view of the activity
        // after the change, so the same activity kept it through the rotation.
        assertSame(full, home.get().findViewById(android.R.id.content).findViewById(JCVideoPlayer.FULLSCREEN_ID));
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, full.currentScreen);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, full.currentState);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.get().getRequestedOrientation());
    }

    @Test
    public void audioButtonPlaysAndPauses() throws Exception {
        final DiscoveryFragment home = openHome();
        // The sound button is clickable only once the fragment has made it visible.
        waitFor(() -> home.soundButton.getVisibility() == View.VISIBLE);
        home.soundButton.performClick();
        waitFor(() -> MainActivity.mediaPlayer.isPlaying());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        home.soundButton.performClick();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        // A second click pauses the player and sets the fragment's isPaused, and a third click
        // resumes playback.
        assertTrue(home.isPaused);
        home.soundButton.performClick();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @After
    public void closeHome() {
        // Pause, stop, then destroy follows the activity lifecycle order.
        if (home != null) home.pause().stop().destroy();
        AppConstants.booleanCache.clear(); // the app's per-video barrage choices live as long as the process
        AppConstants.integerCache.clear();
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false; // so is the player's "asked about mobile data"
    }

    private DiscoveryFragment openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        return homeTab(home.get());
    }

    /**
     * Public and static so other tests can reuse it. It returns the first DiscoveryFragment among
     * the activity's fragments and fails the test if there is none.
     */
    public static DiscoveryFragment homeTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) return (DiscoveryFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    /** Opens the home's 视频 channel and plays its first row, past the mobile-data prompt. */
    private static NDVideoPlayerStandard playVideoRow(final DiscoveryFragment home) throws Exception {
        // The channel tab is found by its exact label anywhere inside the tab strip.
        waitFor(() -> find(home.tabStrip, "视频") != null);
        find(home.tabStrip, "视频").performClick();
        waitFor(() -> player(home.getView()) != null);
        final NDVideoPlayerStandard row = player(home.getView());
        row.startButton.performClick();
        // The first start of a video raises a dialog, and its positive button is pressed before
        // playback is awaited.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // mobile data: play anyway
        waitFor(() -> row.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        return row;
    }

    private static NDVideoPlayerStandard player(View view) {
        // A depth-first search that returns the first NDVideoPlayerStandard that is shown,
        // skipping players in hidden pages. Leaf views end the loop at its condition, and null
        // means none was found.
        if (view instanceof NDVideoPlayerStandard && view.isShown()) return (NDVideoPlayerStandard) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NDVideoPlayerStandard p = player(((ViewGroup) view).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    private static View find(View view, String text) {
        // The same depth-first walk, matching the first TextView whose text equals the given label
        // exactly; it returns null when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

}
