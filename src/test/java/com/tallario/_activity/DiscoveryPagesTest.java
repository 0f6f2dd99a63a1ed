/*
 * Walks the discovery pages — author zones, the community, topics, city news, search, follows, the
 * channel menu and the subscriptions page — by building activities under Robolectric, tapping
 * views found by their text and following each started intent into the next screen. Every test
 * starts StubServer with the welcome, sex-selection and first-run permission flags preset so
 * MainActivity opens straight to the home, and stops it afterwards so follows and channel order
 * written by one test do not reach the next. texts and find walk the shown view tree, tap climbs
 * to a clickable parent, next and open move on to the next activity, and ArticleTest.waitFor pumps
 * the looper while the server answers.
 */
package com.tallario._activity;

import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallario.R;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** The discovery pages reached from the home and the drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DiscoveryPagesTest {

    /**
     * Built per test instance, since JUnit creates a new instance for each test.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
        app.setWelcomeShown(true);
        app.setSelectSexShown(true);
        PreferenceUtils.putBoolean(app, "sp_key_first_run_permission", false);
    }

    /** What a test sent (follows, channel order) goes with its server. */
    @After
    public void freshServer() {
        StubServer.stop();
    }

    @Test
    public void aFeedRowsAuthorOpensTheAuthorZoneWithItsHeadAndArticles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The author's name shows on a feed row once the home feed has loaded; tapping it opens
        // the zone.
        waitFor(() -> find(main.getWindow().getDecorView(), "城事观察") != null);
        find(main.getWindow().getDecorView(), "城事观察").performClick();
        AuthorZoneActivity zone = open(AuthorZoneActivity.class, next(main));
        // Both the name and a listed article are awaited so that the head and the article list
        // have each arrived.
        waitFor(() -> "城事观察".equals(text(zone, R.id.tv_name)) && texts(zone).contains("广州发布高温橙色预警"));
        assertEquals("城事观察", text(zone, R.id.tv_name));
        assertEquals("城市观察员", text(zone, R.id.tv_des));
        // For a reader not following the author, the follow button shows the jiaguanzhu label.
        assertEquals(app.getString(R.string.jiaguanzhu), text(zone, R.id.iv_follow));
        assertTrue(texts(zone).contains("大湾区城际铁路新线今日开通"));
    }

    @Test
    public void aGuestsFollowSendsThemToLogin() throws Exception {
        AuthorZoneActivity zone = zone("a2");
        zone.findViewById(R.id.iv_follow).performClick();
        // Login is started for a result here, so it is read with getNextStartedActivityForResult
        // rather than next.
        assertEquals(LoginActivity.class.getName(), shadowOf(zone).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aUserFollowsAnAuthorAndUnfollowsAfterConfirming() throws Exception {
        login();
        AuthorZoneActivity zone = zone("a2");
        // The button's label tells the state, and tv_care counts the zone's followers, going 0, 1,
        // then back to 0.
        String followed = app.getString(R.string.yiguanzhu), unfollowed = app.getString(R.string.jiaguanzhu);
        zone.findViewById(R.id.iv_follow).performClick();
        waitFor(() -> "1".equals(text(zone, R.id.tv_care)));
        assertEquals(followed, text(zone, R.id.iv_follow));

        zone.findViewById(R.id.iv_follow).performClick();
        // Unfollowing asks first in a popup; cancel_attention is its confirm action, and the popup
        // must be closed afterwards.
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.cancel_attention).performClick();
        waitFor(() -> "0".equals(text(zone, R.id.tv_care)));
        assertEquals(unfollowed, text(zone, R.id.iv_follow));
        assertTrue(!confirm.isShowing());
    }

    @Test
    public void theDrawersGoToFollowOpensTheCommunityWhereFollowingFromAGroupListsTheAuthorUnderMyFollows() throws Exception {
        // The second seed user's follows start with 科技前沿, which the test expects gone from page 0
        // after following 财经早知道 from a group.
        login("13900139000", "night2024");
        MainActivity main = home();
        ViewGroup sections = main.findViewById(R.id.nav_menu);
        // The first drawer section holds the go-to-follow entry that opens the community.
        sections.getChildAt(0).performClick();
        main.findViewById(R.id.nav_gotofollow).performClick();
        CommunityActivity community = open(CommunityActivity.class, next(main));
        CategoryTabStrip tabs = community.findViewById(R.id.category_strip);
        waitFor(() -> texts(tabs).size() == 3 && texts(community).contains("科技前沿"));
        assertEquals(Arrays.asList("我的关注", "媒体号", "机构号"), texts(tabs));
        // The view of page 0 is kept so later reads see it refreshed in place after the follow.
        View mine = page(community, 0);
        ViewPager pager = community.findViewById(R.id.vp_fragment_homepage);
        // false switches pages without a scroll animation, so no frames have to be run.
        pager.setCurrentItem(1, false);
        waitFor(() -> find(page(community, 1), "财经早知道") != null);
        View row = find(page(community, 1), "财经早知道");
        while (row.findViewById(R.id.ll_base_item_order) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_base_item_order).performClick();
        waitFor(() -> !texts(mine).contains("科技前沿"));
        assertTrue(texts(mine).contains("财经早知道"));
        assertTrue(!texts(mine).contains("科技前沿"));
    }

    @Test
    public void aChannelsTopicRowOpensTheTopicsAndATopicShowsItsArticles() throws Exception {
        MainActivity main = home();
        View decor = main.getWindow().getDecorView();
        tap(find(decor, "时政"));
        // The more-topics link is part of the channel's topic row and appears only after the
        // channel's feed loads.
        waitFor(() -> find(decor, app.getString(R.string.nd_theme_more)) != null);
        tap(find(decor, app.getString(R.string.nd_theme_more)));
        ThemePageActivity topics = open(ThemePageActivity.class, next(main));
        waitFor(() -> texts(topics).contains("城市更新"));
        assertTrue(texts(topics).containsAll(Arrays.asList("湾区交通", "城市更新", "科技新知", "大湾区城际铁路新线今日开通")));
        tap(find(topics.getWindow().getDecorView(), "湾区交通"));
        Intent toTopic = next(topics);
        // t1 is the id the server gives the first topic.
        assertEquals("t1", toTopic.getStringExtra("ThemeId"));
        ThemeContentActivity topic = open(ThemeContentActivity.class, toTopic);
        waitFor(() -> texts(topic).contains("深圳前海新增三条跨境巴士线路"));
        assertTrue(texts(topic).containsAll(Arrays.asList("城际铁路、地铁和跨境巴士的新变化。", "大湾区城际铁路新线今日开通", "广州地铁十号线东延段开工")));
    }

    @Test
    public void theDrawersCityOpensItsNewsAndTheCityChannelSwitchesCity() throws Exception {
        MainActivity main = home();
        ViewGroup sections = main.findViewById(R.id.nav_menu);
        // The third section fills the drawer list with cities; the drawer is opened and its frames
        // run before item 1 is clicked.
        sections.getChildAt(2).performClick();
        ListView cities = main.findViewById(R.id.nav_listview);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.openDrawer2();
        frames(drawer);
        shadowOf(cities).performItemClick(1);
        frames(drawer);
        CityActivity city = open(CityActivity.class, next(main));
        waitFor(() -> texts(city).contains("深圳前海新增三条跨境巴士线路"));
        assertTrue(texts(city).contains("深圳低空经济示范区投用"));
        // City news holds only the chosen city's items, so a Guangzhou-only story must be absent.
        assertTrue(!texts(city).contains("广州地铁十号线东延段开工"));

        View decor = main.getWindow().getDecorView();
        tap(find(decor, "广州"));
        waitFor(() -> texts(decor).contains("广州发布高温橙色预警") && find(decor, app.getString(R.string.nd_city_switch)) != null);
        tap(find(decor, app.getString(R.string.nd_city_switch)));
        // The switch opens SelectCityActivity for a result. Robolectric does not pass results
        // between activities, so receiveResult hands the selection's result intent back to main.
        Intent toSelect = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectCityActivity select = open(SelectCityActivity.class, toSelect);
        ListView list = select.findViewById(R.id.selectCity_lv_citylist);
        shadowOf(list).performItemClick(2);
        shadowOf(main).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitFor(() -> texts(decor).contains("佛山家电企业海外订单大增"));
        assertTrue(!texts(decor).contains("广州发布高温橙色预警"));
        // The chosen city is kept in preferences and also becomes the city channel's tab name.
        assertEquals("佛山", PreferenceUtils.getString(app, "sp_key_city_name"));
        assertTrue(texts(main.findViewById(R.id.category_strip)).contains("佛山"));
    }

    @Test
    public void theSearchBoxShowsHotWordsFindsArticlesAndKeepsTheHistoryUntilItIsDeleted() throws Exception {
        SearchActivity search = openSearch();
        RecyclerView hot = search.findViewById(R.id.rv_hotlist);
        // The hot words come from the server and are listed in its order before anything is typed.
        assertEquals(Arrays.asList("粤港澳大湾区", "新能源汽车", "高温天气"), texts(hot));
        EditText box = search.findViewById(R.id.ed_search);
        box.setText("湾区");
        search.findViewById(R.id.ll_actionbar_right).performClick();
        ViewPager results = search.findViewById(R.id.view_pager);
        waitFor(() -> texts(results).contains("大湾区城际铁路新线今日开通"));
        assertTrue(texts(results).containsAll(Arrays.asList("量子通信干线延伸至湾区", "观点：湾区人才流动新趋势")));
        assertTrue(!texts(results).contains("广州地铁十号线东延段开工"));

        // A second search screen reads the saved history, so the earlier query must be listed
        // there.
        SearchActivity again = openSearch();
        RecyclerView history = again.findViewById(R.id.rv_listview);
        waitFor(() -> texts(history).contains("湾区"));
        assertEquals(Arrays.asList("湾区"), texts(history));
        history.getChildAt(0).findViewById(R.id.ivDel).performClick();
        // The delete runs through the main looper; the third openSearch proves it was also removed
        // from what is kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(history).isEmpty());
        assertTrue(texts(openSearch().findViewById(R.id.rv_listview)).isEmpty());
    }

    @Test
    public void theCommunitysSearchFindsAuthorsByName() throws Exception {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        community.findViewById(R.id.ll_actionbar_right).performClick();
        SearchActivity search = open(SearchActivity.class, next(community));
        ((EditText) search.findViewById(R.id.ed_search)).setText("科技");
        search.findViewById(R.id.ll_actionbar_right).performClick();
        ViewPager results = search.findViewById(R.id.view_pager);
        // Opened from the community, the search shows its results on page 1 rather than the
        // article page.
        assertEquals(1, results.getCurrentItem());
        waitFor(() -> texts(results).contains("科技前沿"));
        assertTrue(texts(results).contains("科技前沿"));
        assertTrue(!texts(results).contains("城事观察"));
    }

    @Test
    public void anEmptySearchTakesTheFirstHotWordAndANoMatchShowsTheEmptyState() throws Exception {
        SearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.ed_search);
        search.findViewById(R.id.ll_actionbar_right).performClick();
        // Searching with an empty box fills it with the first hot word.
        assertEquals("粤港澳大湾区", box.getText().toString());
        box.setText("火星");
        search.findViewById(R.id.ll_actionbar_right).performClick();
        ViewPager results = search.findViewById(R.id.view_pager);
        String none = app.getString(R.string.str_search_notmsg);
        waitFor(() -> texts(results).contains(none));
        assertTrue(texts(results).contains(none));
    }

    @Test
    public void myFollowsListTheFollowedAuthorsAndUnfollowingRemovesTheRow() throws Exception {
        login();
        MainActivity main = home();
        ((ViewGroup) main.findViewById(R.id.nav_menu)).getChildAt(0).performClick();
        ListView drawerFollows = main.findViewById(R.id.nav_listview);
        // Drawer section 0 lists this user's follows; getView with no convert view inflates a
        // fresh row to read its text.
        assertEquals(2, drawerFollows.getAdapter().getCount());
        assertEquals("科技前沿", ((TextView) drawerFollows.getAdapter().getView(1, null, drawerFollows)).getText().toString());
        View decor = main.getWindow().getDecorView();
        waitFor(() -> find(decor, app.getString(R.string.nd_my_guanzhu)) != null);
        tap(find(decor, app.getString(R.string.nd_my_guanzhu)));
        AttemtopmActivity follows = open(AttemtopmActivity.class, next(main));
        waitFor(() -> texts(follows).contains("科技前沿"));
        assertTrue(texts(follows).containsAll(Arrays.asList("城事观察", "科技前沿", "大湾区城际铁路新线今日开通", "国产大飞机完成高寒试飞")));

        // This home link opens the community at its my-follows page.
        tap(find(decor, app.getString(R.string.str_more_community)));
        CommunityActivity community = open(CommunityActivity.class, next(main));
        waitFor(() -> page(community, 0) != null && texts(page(community, 0)).contains("城事观察"));
        View mine = page(community, 0);
        View row = find(mine, "城事观察");
        while (row.findViewById(R.id.ll_base_item_order) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_base_item_order).performClick();
        // Unfollowing from the community also asks for confirmation in the latest popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancel_attention).performClick();
        waitFor(() -> !texts(mine).contains("城事观察"));
        assertTrue(texts(mine).contains("科技前沿"));
        assertTrue(!texts(mine).contains("城事观察"));
    }

    @Test
    public void aReorderedChannelMenuIsSentAndTheHomesTabsFollowItAfterARestart() throws Exception {
        MainActivity main = home();
        CategoryTabStrip tabs = main.findViewById(R.id.category_strip);
        // Twelve tabs mean the server's navigation has been applied to the home.
        waitFor(() -> texts(tabs).size() == 12);
        main.findViewById(R.id.community_more).performClick();
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // The menu's rows must be laid out before findViewHolderForAdapterPosition can return
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("推荐", "广州", "时政", "财经", "科技", "视频", "VR", "直播", "专题", "图集", "爆料", "关注"), texts(menu));
        // The ItemTouchHelper is attached as an item decoration, so it is found among them and its
        // callback read by reflection; calling onMove directly imitates a drag.
        ItemTouchHelper.Callback drag = null;
        for (int i = 0; i < menu.getItemDecorationCount(); i++) {
            if (menu.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                drag = (ItemTouchHelper.Callback) f.get(menu.getItemDecorationAt(i));
            }
        }
        // Moving position 4 to 2 puts 科技 before 时政; the expected order shows the second drag, from
        // position 1, leaves the list unchanged.
        drag.onMove(menu, menu.findViewHolderForAdapterPosition(4), menu.findViewHolderForAdapterPosition(2));
        drag.onMove(menu, menu.findViewHolderForAdapterPosition(1), menu.findViewHolderForAdapterPosition(3));
        // tv_ok sends the new order; the home's tabs must then follow it.
        main.findViewById(R.id.tv_ok).performClick();
        List<String> order = Arrays.asList("推荐", "广州", "科技", "时政", "财经", "视频", "VR", "直播", "专题", "图集", "爆料", "关注");
        waitFor(() -> texts(tabs).equals(order));
        assertEquals(order, texts(tabs));

        // A fresh MainActivity must show the same order, so it comes back from what was kept
        // rather than from this instance.
        MainActivity restarted = home();
        CategoryTabStrip tabs2 = restarted.findViewById(R.id.category_strip);
        waitFor(() -> texts(tabs2).equals(order));
        assertEquals(order, texts(tabs2));
    }

    @Test
    public void theSubscriptionsPageListsTheFollowedAuthorsUpdatesAndOpensOne() throws Exception {
        login();
        // HomeActivity lists updates only from followed authors, so an article by an unfollowed
        // author must be absent.
        HomeActivity updates = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(app.getString(R.string.actionbar_title_all_update), text(updates, R.id.tv_actionbar_left));
        waitFor(() -> texts(updates).contains("大湾区城际铁路新线今日开通"));
        assertTrue(texts(updates).contains("国产大飞机完成高寒试飞"));
        assertTrue(!texts(updates).contains("前五月外贸进出口同比增长6.3%"));
        tap(find(updates.getWindow().getDecorView(), "大湾区城际铁路新线今日开通"));
        Intent article = next(updates);
        assertEquals(NewsActivityNew.class.getName(), article.getComponent().getClassName());
        // The opened article is passed its docid, here 1001.
        assertEquals("1001", article.getStringExtra("docid"));
    }

    // ---- helpers

    private SearchActivity openSearch() throws Exception {
        // Waits until MainActivity has loaded the static search history so the search screen can
        // show it.
        MainActivity main = home();
        waitFor(() -> MainActivity.searchHistory != null);
        main.findViewById(R.id.ll_search).performClick();
        return open(SearchActivity.class, next(main));
    }

    /** Lets the drawer run its opening or closing frames. */
    private static void frames(DrawerLayout drawer) {
        // Five steps of 100 ms give the drawer half a second of clock; computeScroll moves its
        // scroller each step.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
    }

    /** The view of the community's page at this position. */
    private static View page(CommunityActivity community, int position) {
        // The tag is the one FragmentPagerAdapter gives its pages, built from the pager id and
        // position; null until that page is created.
        Fragment f = community.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment_homepage + ":" + position);
        return f == null ? null : f.getView();
    }

    /** Taps the view, or the nearest parent that listens for taps. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private MainActivity home() throws Exception {
        // initInfo is static, so clearing it first means a non-null value comes from this
        // instance's own load.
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
        // Reading the input stream sends the form; the token and uid are taken from data.token as
        // signIn does.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.newsapp.example/api/home/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + name + "&passwd=" + passwd).getBytes("UTF-8"));
        JSONObject token = new JSONObject(new String(readAll(c.getInputStream()), "UTF-8")).getJSONObject("data").getJSONObject("token");
        app.saveUserTokenAndUid(token.getString("token"), token.getString("uid"));
    }

    /**
     * Reads in 4096-byte chunks until read returns no more bytes.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** The author zone as the app opens it for an author id, once its head has come. */
    private AuthorZoneActivity zone(String id) throws Exception {
        // The zone is given the author id with an empty author extra, and is returned once tv_name
        // has text.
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

    /**
     * Checks the intent targets the expected class before building, so a wrong screen fails with a
     * clear message.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Pre-order walk collecting the text of every shown TextView, buttons included; isShown also
     * checks the ancestors, so views in hidden pages are left out.
     */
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
        // Exact, whole-text match, first found in pre-order; null when no shown view has it.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

}
