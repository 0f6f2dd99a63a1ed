/*
 * Exercises the panorama video and image player end to end in Robolectric. Tests start from the
 * home screen's VR tab or from hand-built intents, then follow the player into the glasses guide,
 * the glasses list, the double-screen player, the shop page and the image player. setUp fixes
 * shared state for every test: a fake media duration, a gyroscope feature and a cleared boolean
 * cache. Some tests also arrange the network state themselves. Checks read private fields by
 * reflection through field, find views by their exact text through find, and advance the main
 * looper with settle while background threads get real time to run.
 */
package com.tallario._mj;

import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvarix.playersdk.widget.PanoramVideoPlayerView;
import com.jalvarix.viewcore.math.MeshLoader;
import com.mj.sdk.playsdk.activity.ImagePlayActivity;
import com.mj.sdk.playsdk.activity.MJGlassesSelectActivity;
import com.mj.sdk.playsdk.activity.ShopWebActivity;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.tallario._activity.MainActivity;
import com.tallario._fragment.DiscoveryFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServer;

/** The 360-degree player: opened from the home's VR channel, its controls, the double screen through the glasses guide, and the image player. */
@RunWith(RobolectricTestRunner.class)
public class VrPlayerTest {

    /**
     * Every media source reports a 180000 ms (three-minute) duration and prepares with zero delay,
     * so the positions used below, 60000 and 150000 ms, lie inside the video.
     */
    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The device reports a gyroscope before any player is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        com.tallario.common.AppConstants.booleanCache.clear(); // no barrage choice left from another test's video rows
        StubServer.start();
    }

    @Test
    public void vrRowPlaysItsVideoAndTapsToggleTheControls() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop keeps the last DiscoveryFragment it meets; if there is none, h is null and the
        // first waitFor fails with a NullPointerException.
        DiscoveryFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) home = (DiscoveryFragment) f;
        }
        // A final copy is needed because home is reassigned in the loop, and lambdas capture only
        // effectively final locals.
        final DiscoveryFragment h = home;
        // The tab strip fills in after setup, so the VR tab is waited for before it is clicked.
        waitFor(() -> find(h.tabStrip, "VR") != null);
        find(h.tabStrip, "VR").performClick();
        waitFor(() -> find(h.getView(), "VR：登上广州塔顶") != null);
        View row = find(h.getView(), "VR：登上广州塔顶");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // and reused to build the player.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://media.example/vr/canton-tower.mp4", started.getStringExtra("intent_video_path"));

        // On Wi-Fi the player plays at once (on mobile data it asks first).
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The per-type info and the active network are both set to the same connected Wi-Fi info
        // before the player is built.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setActiveNetworkInfo(wifi);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        waitFor(() -> playing());
        assertTrue(playing());

        // The controls hide when their countdown runs out; a tap shows them, and they hide again after the next countdown.
        final View right = player.findViewById(ResourceUtils.getViewId(player, "mMJPlayRightView"));
        PanoramVideoPlayerView video = player.findViewById(ResourceUtils.getViewId(player, "view_playview"));
        // The control panel hides on its own when its countdown ends, and its hidden state is
        // INVISIBLE, not GONE.
        waitFor(() -> right.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, right.getVisibility());
        // The video view's first child takes the tap, and settle then runs the main-looper work
        // the tap posted.
        video.getChildAt(0).performClick();
        settle();
        assertEquals(View.VISIBLE, right.getVisibility());
        waitFor(() -> right.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, right.getVisibility());
        // A second round shows the toggle still works after a hide, not just the first time.
        video.getChildAt(0).performClick();
        settle();
        assertEquals(View.VISIBLE, right.getVisibility());

        // The glasses button opens the guide, whose countdown opens the double screen.
        player.findViewById(ResourceUtils.getViewId(player, "mGlassesView")).performClick();
        // The player finishes itself as it hands off to the guide.
        assertTrue(player.isFinishing());
        Intent guideIntent = shadowOf(player).getNextStartedActivity();
        MJGuideActivity guide = Robolectric.buildActivity(MJGuideActivity.class, guideIntent).setup().get();
        final TextView count = guide.findViewById(ResourceUtils.getViewId(guide, "mComputeTime"));
        // The guide's countdown starts at 3 and is awaited down to 1 before the guide opens the
        // double screen.
        assertEquals("3", count.getText().toString());
        waitFor(() -> count.getText().toString().equals("1"));
        assertEquals("1", count.getText().toString());
        waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        Intent doubleIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(VideoPlayDoubleActivity.class.getName(), doubleIntent.getComponent().getClassName());
        // The double screen gets screen status 2; the fallback of 0 would mean the extra is
        // missing.
        assertEquals(2, doubleIntent.getIntExtra("intent_screen_status", 0));
        assertTrue(guide.isFinishing());
        VideoPlayDoubleActivity twin = Robolectric.buildActivity(VideoPlayDoubleActivity.class, doubleIntent).setup().get();
        waitFor(() -> playing());
        assertTrue(playing());
        // In the double screen the right-hand controls are GONE, unlike the INVISIBLE hide of the
        // single screen.
        assertEquals(View.GONE, twin.findViewById(ResourceUtils.getViewId(twin, "mMJPlayRightView")).getVisibility());
    }

    @Test
    public void glassesScreenStartLeadsOnAndImagePlayerShowsItsImage() throws Exception {
        // The guide's "choose glasses" opens the glasses screen; its start button leads back to the guide, whose countdown starts again.
        Intent guideIntent = new Intent(RuntimeEnvironment.getApplication(), MJGuideActivity.class);
        guideIntent.putExtra("intent_video_path", "http://media.example/vr/danxia.mp4");
        // The controller is kept, not just the activity, so the guide can be paused and resumed
        // around the glasses screen, as a covered and uncovered activity would be.
        ActivityController<MJGuideActivity> guide = Robolectric.buildActivity(MJGuideActivity.class, guideIntent).setup();
        guide.get().findViewById(ResourceUtils.getViewId(guide.get(), "mtv_glass_select")).performClick();
        Intent select = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(MJGlassesSelectActivity.class.getName(), select.getComponent().getClassName());
        guide.pause();
        MJGlassesSelectActivity glasses = Robolectric.buildActivity(MJGlassesSelectActivity.class, select).setup().get();
        // It lists the glasses catalogue with the current mode's glasses marked; a tap on a row marks that one instead.
        ListView list = glasses.findViewById(ResourceUtils.getViewId(glasses, "glasses_listview"));
        // The list may fill after setup, so the looper is advanced before the rows are counted.
        settle();
        assertEquals(4, list.getCount());
        assertTrue(marked(list, "VR-0"));
        View row = find(list, "VR-2");
        // performItemClick needs the row's adapter position, taken from the text view found inside
        // that row.
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle();
        assertTrue(marked(list, "VR-2"));
        assertFalse(marked(list, "VR-0"));
        glasses.findViewById(ResourceUtils.getViewId(glasses, "tv_start_check")).performClick();
        assertTrue(glasses.isFinishing());
        // The choice text is read only after this resume, once the glasses screen has finished.
        guide.resume();
        TextView choice = guide.get().findViewById(ResourceUtils.getViewId(guide.get(), "mtv_glass_introduce"));
        assertEquals("当前选择：VR-2", choice.getText().toString());
        final TextView count = guide.get().findViewById(ResourceUtils.getViewId(guide.get(), "mComputeTime"));
        assertEquals("3", count.getText().toString());
        waitFor(() -> shadowOf(guide.get()).peekNextStartedActivity() != null);
        assertEquals(VideoPlayDoubleActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        // The next guide finds the stored glasses again by their id.
        MJGuideActivity next = Robolectric.buildActivity(MJGuideActivity.class, guideIntent).setup().get();
        settle();
        assertEquals("当前选择：VR-2", ((TextView) next.findViewById(ResourceUtils.getViewId(next, "mtv_glass_introduce"))).getText().toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePlayActivity.class);
        intent.putExtra("intent_iamge_path", "http://static.news.example/img/vr1023.png");
        intent.putExtra("intent_res_name", "广州塔");
        // The image player gets a picture URL and a name, and its bitmap arrives only after a
        // download.
        ImagePlayActivity image = Robolectric.buildActivity(ImagePlayActivity.class, intent).setup().get();
        settle();
        // The downloaded picture reaches the panorama sprite that the GL view draws.
        waitFor(() -> field(field(field(image, "playView"), "panoramView"), "panorama") != null
                && field(field(field(field(image, "playView"), "panoramView"), "panorama"), "bitmap") != null);
        assertNotNull(field(field(field(field(image, "playView"), "panoramView"), "panorama"), "bitmap"));
    }

    @Test
    public void guideBuyOpensTheGlassesShop() throws Exception {
        Intent guideIntent = new Intent(RuntimeEnvironment.getApplication(), MJGuideActivity.class);
        guideIntent.putExtra("intent_video_path", "http://media.example/vr/danxia.mp4");
        MJGuideActivity guide = Robolectric.buildActivity(MJGuideActivity.class, guideIntent).setup().get();
        guide.findViewById(ResourceUtils.getViewId(guide, "mtv_buy_button")).performClick();
        // The shop's intent is taken from the guide's started-activity queue and built into a real
        // activity.
        ShopWebActivity shop = Robolectric.buildActivity(ShopWebActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        // The shop's WebView is expected to be the first child of the content root.
        WebView web = (WebView) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0);
        // The page the shop loads is one that the server answers.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    @Test
    public void offWifiOnAPhoneWithNoMobileRadioThePlayerSaysSoAndRunsOneProgressTicker() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null mobile info models a phone with no mobile radio, and the Wi-Fi info exists but is
        // disconnected.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("intent_video_path", "http://media.example/vr/danxia.mp4");
        intent.putExtra("intent_res_name", "丹霞山");
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        final View error = player.findViewById(ResourceUtils.getViewId(player, "mErrorView"));
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());

        // A video prepared again (a reload) restarts the progress: one ticker keeps running, not two.
        MJPlayBottomView bottom = ((MJVideoPlayView) field(player, "playView")).bottomView;
        // This snapshot of live threads is taken first, so any ticker that setup already started
        // is left out of the count.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        bottom.onVideoPrepared();
        bottom.onVideoPrepared();
        // The sleep gives 2.5 seconds of real time for tickers to run; only new, live
        // ProgressTicker threads are counted, and exactly one must remain after two prepares.
        Thread.sleep(2500);
        int tickers = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MJPlayBottomView.ProgressTicker && t.isAlive() && !before.contains(t)) tickers++;
        }
        assertEquals(1, tickers);
    }

    @Test
    public void switchingScreensKeepsThePosition() throws Exception {
        // The half screen opens the full screen with its position, as MJVideoPlayView.startFullScreenActivity does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("intent_video_path", "http://media.example/vr/danxia.mp4");
        intent.putExtra("intent_res_name", "丹霞山");
        // 60000 ms is the position handed over from the half screen, well inside the 180000 ms
        // duration set in setUp.
        intent.putExtra("intent_current_position", 60000);
        intent.putExtra("intent_screen_status", 1);
        intent.putExtra("intent_vv_report", false);
        intent.putExtra("intent_is_half_to_full", 1);
        final VideoPlayActivity full = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // The position is read from the player that PlayerState.createPlayer returns, the same
        // call playing() uses.
        waitFor(() -> full.getIntent() != null && com.jalvarix.viewcore.video.PlayerState.createPlayer().getCurrentPosition() >= 60000);
        assertTrue(com.jalvarix.viewcore.video.PlayerState.createPlayer().getCurrentPosition() >= 60000);
        // While the progress bar is dragged, the thumb stays under the finger as the video plays on.
        SeekBar bar = full.findViewById(ResourceUtils.getViewId(full, "mSpeedProgress"));
        // Tracking is started and never stopped, so the bar stays in its dragged state for the
        // rest of the test.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(150000);
        Thread.sleep(2500);
        settle();
        // After 2.5 s of playback and a settle, the progress is still 150000, so playback updates
        // did not move the thumb during the drag.
        assertEquals(150000, bar.getProgress());
        full.finish();
        // finish is expected to leave a result intent carrying the position; any value from 60000
        // up passes, since playback has moved on.
        int back = shadowOf(full).getResultIntent().getIntExtra("intent_current_position", 0);
        assertTrue("position handed back: " + back, back >= 60000);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSphereModelThatCantBeReadIsRefused() {
        // A model file that doesn't exist makes load throw IllegalArgumentException, which the
        // annotation expects.
        MeshLoader.load(RuntimeEnvironment.getApplication().getResources(), "missing.obj");
    }

    /**
     * Finds the model's name text, takes its parent as the row, and checks whether the row's image
     * was created from the selected-mark drawable; a model not in the list makes find return null
     * and this throws a NullPointerException.
     */
    static boolean marked(ListView list, String model) {
        ImageView mark = ((View) find(list, model).getParent()).findViewById(ResourceUtils.getViewId(list.getContext(), "glasses_item_img"));
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == ResourceUtils.getDrawableId(list.getContext(), "mjsdk_item_img_selected");
    }

    /**
     * Looks the name up from the object's own class through each superclass, so private and
     * inherited fields both resolve. The first class declaring the name wins, and
     * NoSuchFieldException is thrown only after every class up to Object was searched; a null
     * object throws a NullPointerException.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * isPlaying can throw IllegalStateException when the player is not in a usable state; any
     * exception counts as not playing, so waitFor keeps polling.
     */
    static boolean playing() {
        android.media.MediaPlayer p = com.jalvarix.viewcore.video.PlayerState.createPlayer();
        try { return p.isPlaying(); } catch (Exception e) { return false; }
    }

    /**
     * A depth-first, pre-order search for the first TextView whose whole text equals the given
     * string; a view that is not a ViewGroup ends its branch, and null means no match anywhere
     * under view.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Ten rounds, each advancing the main looper's clock by 100 ms and then sleeping 50 ms of real
     * time, give one simulated second and half a real second in all, so posted UI work and
     * background threads both get to move.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

}
