/*
 * Walks the app's start path under Robolectric. It covers the guide and permission prompt of a
 * first run, the launcher-to-ad-to-home path of a later run, links by type, the interest picker,
 * the home's bottom tabs and left drawer, and the response to a failed login. laterRun marks the
 * one-time screens as seen so a test begins past them. home builds the main activity and waits for
 * its sidebar and init answer. settle advances and drains the main looper until a condition holds,
 * and next skips started intents that have no component. Splash timers are driven by moving the
 * looper clock, so the millisecond steps in these tests matter.
 */
package com.tallario._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.DiscoveryFragment;
import com.tallario._fragment.MindFragmentNew;
import com.tallario._fragment.NewsFragmentNew;
import com.tallario._fragment.PagerFragment;
import com.tallario._fragment.ZhiKuFragment;
import com.tallario.common.DeviceIdProvider;
import com.tallario.event.LoginFailedEvent;
import com.tallario.utils.PreferenceUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Cast to NanDuApplication so tests can set its welcome and sex-picker flags directly.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    private void laterRun() {
        // Marks the guide, the sex picker and the first-run permission prompt as done, so launch
        // flows go straight on to the splash and the home.
        app.setWelcomeShown(true);
        app.setSelectSexShown(true);
        PreferenceUtils.putBoolean(app, "sp_key_first_run_permission", false);
    }

    /** Moves the main looper's clock on by millis, then runs it until done holds (10 s at most). */
    private static boolean settle(long millis, Callable<Boolean> done) throws Exception {
        // First jumps the looper clock by millis so delayed posts fire. Server replies arrive on
        // other threads, so the loop then idles the looper every 100 ms of real time to run their
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(100)) {
            // Returns false after 10 seconds instead of failing, which is why callers wrap settle
            // in assertTrue.
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** The home of a later run, once its sidebar has come. */
    private MainActivity home() throws Exception {
        laterRun();
        // initInfo is static and outlives an activity, so it is cleared first. Otherwise the wait
        // below could pass on a value left by an earlier test.
        MainActivity.initInfo = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ViewGroup sections = main.findViewById(R.id.nav_menu);
        // the init answer opens the server's default tab, so the tabs are tapped after it
        assertTrue(settle(300, () -> sections.getChildCount() > 0 && MainActivity.initInfo != null));
        return main;
    }

    /** The next screen of this app the activity started (permission prompts are passed over). */
    private static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    private static void assertOpens(Class<?> type, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheGuideThenSplashAsksPermissionsThenOpensTheInterestPicker() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewPager guide = welcome.findViewById(R.id.viewpager);
        // The guide has four pages. The test jumps to the last one and clicks whichever child has
        // a listener, which finds the enter button without relying on its id.
        assertEquals(4, guide.getAdapter().getCount());
        guide.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) guide.getChildAt(i).performClick();
        }
        Intent toSplash = next(welcome);
        assertOpens(SplashActivity.class, toSplash);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // A zero-filled int array is all PERMISSION_GRANTED, because that constant is 0, so every
        // requested permission counts as granted. 151 is the request code passed back as it is.
        splash.onRequestPermissionsResult(151, asked, new int[asked.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Nothing has started 1000 ms after the grant, but the picker opens after another 600 ms,
        // so the splash waits between 1 and 1.6 seconds.
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertOpens(SelectInterestActivity.class, next(splash));
        assertTrue(app.isSelectSexShown());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunGoesFromTheLauncherThroughTheSplashAdToTheHome() throws Exception {
        laterRun();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent toSplash = next(welcome);
        assertOpens(SplashActivity.class, toSplash);
        assertTrue(welcome.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        ImageView ad = splash.findViewById(R.id.iv_activity_splash_bg);
        // settle with 0 ms only polls, because the ad image arrives from the server
        // asynchronously.
        assertTrue("the startup ad shows", settle(0, () -> ad.getDrawable() != null));
        // Another 1.5 seconds of looper time after the ad appears lets the splash timer move on to
        // the home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertOpens(MainActivity.class, next(splash));
    }

    @Test
    public void tappingTheStartupAdOpensTheLinkOfTheAdShown() throws Exception {
        laterRun();
        // a second running ad in the stand-in's seed, so the server answers two
        java.lang.reflect.Field seed = stubs.server.Store.class.getDeclaredField("seed");
        seed.setAccessible(true);
        org.json.JSONArray ads = ((org.json.JSONObject) seed.get(StubServer.store)).getJSONArray("ads");
        ads.put(new org.json.JSONObject(ads.getJSONObject(0).toString()).put("link", "http://m.newsapp.example/act/autumn"));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ImageView ad = splash.findViewById(R.id.iv_activity_splash_bg);
            assertTrue("the startup ad shows", settle(0, () -> ad.getDrawable() != null));
            ad.performClick();
            Intent page = next(splash); // the ad's page, over the home
            assertOpens(WebActivity.class, page);
            // The opened page must carry the first ad's link, so of the two ads answered, the one
            // shown and tapped is the first.
            assertEquals(ads.getJSONObject(0).getString("link"), page.getStringExtra("url"));
        } finally {
            // The seed stays with the server's store, so the appended ad is removed even when an
            // assertion fails, leaving later tests the original ads.
            ads.remove(ads.length() - 1);
        }
    }

    @Test
    public void eachBottomTabShowsItsPage() throws Exception {
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.main_vp);
        // tabs and pages are both in pager order, so index i names both the button and the
        // expected page.
        int[] tabs = {R.id.main_home, R.id.main_zhiku, R.id.main_service, R.id.main_pager, R.id.main_mind};
        List<Class<?>> pages = Arrays.<Class<?>>asList(DiscoveryFragment.class, ZhiKuFragment.class,
                NewsFragmentNew.class, PagerFragment.class, MindFragmentNew.class);
        // Visits tabs 1 to 4 and then 0, checking both moving away from the starting tab and
        // returning to it.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>,
            // which lets the test find the page shown without going through the adapter.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp + ":" + i);
            assertEquals(pages.get(i), shown.getClass());
            assertTrue(shown.getUserVisibleHint() && shown.getView() != null);
        }
    }

    @Test
    public void theLeftDrawerOpensWithTheSidebarsSectionsAndTheirEntries() throws Exception {
        MainActivity main = home();
        main.openDrawer2();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides with a scroller. Advancing the clock 100 ms five times and calling
        // computeScroll each time lets the slide finish, so isDrawerOpen becomes true.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ViewGroup sections = main.findViewById(R.id.nav_menu);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Each section row is a group whose first child is its title text.
            names.add(((TextView) ((ViewGroup) sections.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(Arrays.asList("关注", "名人堂", "城市"), names);
        // Clicking the second section fills the entry list with that section's five entries from
        // the server.
        sections.getChildAt(1).performClick();
        ListView entries = main.findViewById(R.id.nav_listview);
        assertEquals(5, entries.getAdapter().getCount());
        assertEquals("城事观察", ((TextView) entries.getAdapter().getView(0, null, entries)).getText().toString());
    }

    /** A link opens its screen: through Welcome and the server's applink check when signed, straight from Splash when not. */
    @Test
    public void linksOpenTheScreenOfTheirType() throws Exception {
        laterRun();
        // A valid signature for doc 1001 from the server's store. The second link uses id instead
        // of docid, together with a bad sign.
        String sign = StubServer.store.sign("doc", "1001");
        for (String link : new String[]{"type=doc&docid=1001&sign=" + sign, "type=doc&id=1001&sign=bad"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("nandu://open?" + link));
            Intent toSplash = next(Robolectric.buildActivity(WelcomeActivity.class, view).setup().get());
            // Both link forms reach the splash with the document id in the id extra.
            assertEquals("1001", toSplash.getStringExtra("id"));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
            assertTrue(settle(0, () -> shadowOf(splash).peekNextStartedActivity() != null));
            Intent opened = next(splash);
            // The signed link opens the article with docid 1001, and the badly signed one ends on
            // the home.
            assertOpens(link.endsWith("bad") ? MainActivity.class : NewsActivityNew.class, opened);
            if (!link.endsWith("bad")) assertEquals("1001", opened.getStringExtra("docid"));
        }
        // Each row holds the link type, the extra's name, its value, the expected screen, and the
        // extra that screen should receive the value under, or null where none is checked.
        String[][] links = {
                {"doc", "id", "1001", NewsActivityNew.class.getName(), "docid"},
                {"cate", "id", "t1", ThemeContentActivity.class.getName(), "ThemeId"},
                {"video", "video", "http://v.example/1.mp4", NewsActivityNew.class.getName(), "video"},
                {"epaper", "url", "http://e.example/p", NewsActivityNew.class.getName(), "outUrl"},
                {"zone", "id", "a1", AuthorZoneActivity.class.getName(), "HallOfFameId"},
                {"report", "id", "r01", ZhiKuDetailActivity.class.getName(), "reportid"},
                {"live", "id", "9", MainActivity.class.getName(), null}};
        for (String[] l : links) {
            Intent intent = new Intent(app, SplashActivity.class).putExtra("type", l[0]).putExtra(l[1], l[2]);
            // These rows start Splash directly with only the type and value extras, and read the
            // started screen at once without settle.
            Intent opened = next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
            // The type is the assertion message, so a failure names the row that broke.
            assertEquals(l[0], l[3], opened.getComponent().getClassName());
            if (l[4] != null) assertEquals(l[0], l[2], opened.getStringExtra(l[4]));
        }
    }

    @Test
    public void theInterestPickerSendsThePickedInterestsAndOpensTheHome() throws Exception {
        SelectInterestActivity picker = Robolectric.buildActivity(SelectInterestActivity.class).setup().get();
        ImageView edu = picker.findViewById(R.id.iv_edu);
        // Two taps on the same interest select it and then clear it, and with nothing picked the
        // start button is hidden.
        edu.performClick();
        edu.performClick();
        assertTrue(picker.findViewById(R.id.tv_start).getVisibility() != android.view.View.VISIBLE);
        edu.performClick();
        picker.findViewById(R.id.iv_tiyu).performClick();
        picker.findViewById(R.id.tv_start).performClick();
        assertOpens(MainActivity.class, next(picker));
        String device = DeviceIdProvider.getDeviceId(app);
        // The survey reaches the server after the home starts and is stored under the device id,
        // so the test waits for it. The comparison is between sets because order is not asserted.
        assertTrue(settle(0, () -> StubServer.store.survey(device) != null));
        assertEquals(new HashSet<String>(Arrays.asList("教育", "体育")), new HashSet<String>(StubServer.store.survey(device)));
    }

    @Test
    public void aFailedLoginGoesBackToTheHomeTab() throws Exception {
        MainActivity main = home();
        assertTrue(settle(0, () -> MainActivity.initInfo != null));
        ViewPager pager = main.findViewById(R.id.main_vp);
        // Moves to the last tab and then posts a failed-login event. The pager is checked right
        // after the post, so the switch back to tab 0 has to happen during delivery.
        main.findViewById(R.id.main_mind).performClick();
        EventBus.getDefault().post(new LoginFailedEvent(1));
        assertEquals(0, pager.getCurrentItem());
    }
}
