package com.tallario._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.DiscoveryFragment;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.CategoryTabStrip;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The discovery pages reached from the home and the drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryPagesTest {

    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
        app.setWelcomeShown(true);
        app.setSelectSexShown(true);
        PreferenceUtils.putBoolean(app, "sp_key_first_run_permission", false);
    }

    @Test
    public void aFeedRowsAuthorOpensTheAuthorZoneWithItsHeadAndArticles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(main.getWindow().getDecorView(), "城事观察") != null);
        find(main.getWindow().getDecorView(), "城事观察").performClick();
        AuthorZoneActivity zone = open(AuthorZoneActivity.class, next(main));
        waitFor(() -> "城事观察".equals(text(zone, R.id.tv_name)) && texts(zone).contains("广州发布高温橙色预警"));
        assertEquals("城事观察", text(zone, R.id.tv_name));
        assertEquals("城市观察员", text(zone, R.id.tv_des));
        assertEquals(app.getString(R.string.jiaguanzhu), text(zone, R.id.iv_follow));
        assertTrue(texts(zone).contains("大湾区城际铁路新线今日开通"));
    }

    @Test
    public void aGuestsFollowSendsThemToLogin() throws Exception {
        AuthorZoneActivity zone = zone("a2");
        zone.findViewById(R.id.iv_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(zone).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aUserFollowsAnAuthorAndUnfollowsAfterConfirming() throws Exception {
        login();
        AuthorZoneActivity zone = zone("a2");
        String followed = app.getString(R.string.yiguanzhu), unfollowed = app.getString(R.string.jiaguanzhu);
        zone.findViewById(R.id.iv_follow).performClick();
        waitFor(() -> "1".equals(text(zone, R.id.tv_care)));
        assertEquals(followed, text(zone, R.id.iv_follow));

        zone.findViewById(R.id.iv_follow).performClick();
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.cancel_attention).performClick();
        waitFor(() -> "0".equals(text(zone, R.id.tv_care)));
        assertEquals(unfollowed, text(zone, R.id.iv_follow));
        assertTrue(!confirm.isShowing());
    }

    @Test
    public void theDrawersGoToFollowOpensTheCommunityWhereFollowingListsTheAuthorUnderMyFollows() throws Exception {
        login("13900139000", "night2024");
        MainActivity main = home();
        ViewGroup sections = main.findViewById(R.id.nav_menu);
        sections.getChildAt(0).performClick();
        main.findViewById(R.id.nav_gotofollow).performClick();
        CommunityActivity community = open(CommunityActivity.class, next(main));
        CategoryTabStrip tabs = community.findViewById(R.id.category_strip);
        waitFor(() -> texts(tabs).size() == 3 && texts(community).contains("科技前沿"));
        assertEquals(Arrays.asList("我的关注", "媒体号", "机构号"), texts(tabs));
        ViewPager pager = community.findViewById(R.id.vp_fragment_homepage);
        pager.setCurrentItem(2, false);
        waitFor(() -> find(pager, "智库研究院") != null);
        View row = find(pager, "智库研究院");
        while (row.findViewById(R.id.ll_base_item_order) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_base_item_order).performClick();
        pager.setCurrentItem(0, false);
        waitFor(() -> texts(pager).contains("智库研究院") && find(pager, "科技前沿") == null);
        assertTrue(texts(pager).contains("智库研究院"));
    }

    // ---- helpers
    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP" + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private MainActivity home() throws Exception {
        MainActivity.initInfo = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup sections = main.findViewById(R.id.nav_menu);
        waitFor(() -> sections.getChildCount() > 0 && MainActivity.initInfo != null);
        return main;
    }

    /** Logs the seed's first user in at the stand-in and keeps the token as the app does. */
    private void login() throws Exception {
        login("13800138000", "abc12345");
    }

    private void login(String name, String passwd) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.newsapp.example/api/home/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + name + "&passwd=" + passwd).getBytes("UTF-8"));
        JSONObject token = new JSONObject(new String(readAll(c.getInputStream()), "UTF-8")).getJSONObject("data").getJSONObject("token");
        app.saveUserTokenAndUid(token.getString("token"), token.getString("uid"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** The author zone as the app opens it for an author id, once its head has come. */
    private AuthorZoneActivity zone(String id) throws Exception {
        Intent intent = new Intent(app, AuthorZoneActivity.class).putExtra("HallOfFameId", id).putExtra("author", "");
        AuthorZoneActivity zone = open(AuthorZoneActivity.class, intent);
        waitFor(() -> !text(zone, R.id.tv_name).isEmpty());
        return zone;
    }

    /** The next screen of this app the activity started (permission prompts are passed over). */
    static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The shown text view with this text. */
    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper (its clock too) while the app's requests go to the stand-in, until the condition holds or 20 s pass. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
