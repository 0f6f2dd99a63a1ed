/*
 * Covers live features in Robolectric against StubServer: the live-replay and video lists of
 * ZhiboActivity, a live row on the home opening NewsActivityNew, and publishing from the "me" tab
 * through LivePublisherActivity. Before each test, setUp gives every media source a fixed duration
 * and starts the server. The publishing tests call logIn first, which writes the token and uid to
 * preferences before MainActivity is built, so the "me" tab sees a signed-in user. Private state
 * is read with field, and views are found and awaited with the find, settle and waitFor helpers
 * shared with VrPlayerTest and ArticleTest.
 */
package com.tallario._fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tallario._mj.VrPlayerTest.find;
import static com.tallario._mj.VrPlayerTest.settle;
import static com.tallario._activity.ArticleTest.waitFor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.ArticleTest;
import com.tallario._activity.LivePublisherActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.ZhiboActivity;
import com.tallario.utils.PreferenceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.tencent.rtmp.TXLivePusher;

import stubs.server.StubServer;

/** Live shows: the list of live shows and videos, a live's article, and publishing (with its category) from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void setUp() throws Exception {
        // ShadowMediaPlayer needs media info for every data source. This provider answers any
        // source with a 180000 ms duration (three minutes) and no preparation delay, so players
        // can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        StubServer.start();
    }

    @Test
    public void liveShowsAndVideosPageFromTheServer() throws Exception {
        ZhiboActivity zhibo = Robolectric.buildActivity(ZhiboActivity.class).setup().get();
        // Page 0 of ZhiboFragment's children is the live list and page 1 the video list.
        final LiveBackListFragment_new lives = (LiveBackListFragment_new) page(zhibo, 0);
        waitFor(() -> lives.getDataCount() > 0);
        // The first page holds 10 rows, and one load-more brings it to 12, so the second page adds
        // the remaining 2.
        assertEquals(10, lives.getDataCount());
        assertTrue(find(lives.recyclerView, "珠江夜游直播回顾") != null);
        lives.recyclerView.scrollBy(0, 100000);
        waitFor(() -> lives.getDataCount() > 10);
        assertEquals(12, lives.getDataCount());

        final DiscoveryMainFragmentNew videos = (DiscoveryMainFragmentNew) page(zhibo, 1);
        // Tapping the tab with this label brings the video page on screen before its items are
        // awaited.
        find(zhibo.getWindow().getDecorView(), "视频").performClick();
        waitFor(() -> videos.getDataCount() > 0);
        assertEquals(3, videos.getDataCount());
        assertEquals("航拍：珠江夜景灯光秀", ((com.tallario._bean.HomeItem) videos.getItem2(0)).title);
    }

    @Test
    public void aLiveRowOnTheHomeOpensItsArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pages = ArticleTest.openChannel(main, "直播");
        waitFor(() -> find(pages, "珠江夜游直播回顾") != null);
        View row = find(pages, "珠江夜游直播回顾");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Intent open = ArticleTest.next(main);
        assertEquals(NewsActivityNew.class.getName(), open.getComponent().getClassName());
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, open).setup().get();
        // The wait also ends if the page finishes, so a page that closes itself fails on the next
        // assertion instead of timing out.
        waitFor(() -> page.bottomLayout.getVisibility() == View.VISIBLE || page.isFinishing());
        assertFalse(page.isFinishing()); // the server's info for the live's docid has come
        assertEquals(View.VISIBLE, page.bottomLayout.getVisibility());
        String article = shadowOf(ArticleTest.web(page)).getLastLoadedUrl();
        assertEquals("https://m.mp.newsportal.example/doc/L001.html", article);
        // the page itself, over the stand-in's plain http (the JVM does not trust its certificate)
        assertTrue(new Scanner(new URL(article.replace("https:", "http:")).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<h2>珠江夜游直播回顾</h2>"));
    }

    @Test
    public void publishingFromTheMeTabStartsAndStopsTheLive() throws Exception {
        logIn("南风读者", "abc12345");
        // With both permissions granted, the live entry goes straight to the publisher without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.main_mind).performClick();
        waitFor(() -> main.findViewById(R.id.ll_zhibo) != null && main.findViewById(R.id.ll_zhibo).isShown());
        main.findViewById(R.id.ll_zhibo).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePublisherActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<LivePublisherActivity> screen = Robolectric.buildActivity(LivePublisherActivity.class, next).setup();
        final LivePublisherActivity live = screen.get();
        settle();
        // The pusher is a private field, so it is read by reflection, and its pushing state is
        // checked directly.
        TXLivePusher pusher = (TXLivePusher) field(live, "pusher");
        ((TextView) live.findViewById(R.id.tv_base_item_title)).setText("珠江边的晚风");
        live.findViewById(R.id.btn_viewcateid).performClick(); // the category popup, filled from the server's tags
        waitFor(() -> find(live.findViewById(R.id.flow_layout), "访谈") != null);
        find(live.findViewById(R.id.flow_layout), "访谈").performClick();
        assertEquals("访谈", ((TextView) live.findViewById(R.id.tv_viewcateid)).getText().toString());
        live.findViewById(R.id.btn_open).performClick();
        // Pushing starts asynchronously after btn_open, so it is polled.
        waitFor(() -> pusher.isPushing());
        assertTrue(pusher.isPushing());
        // The stub store keeps the running live under "ch1" and records the chosen category label
        // as its cateid.
        assertTrue(StubServer.store.isLive("ch1"));
        assertEquals("访谈", StubServer.store.live("ch1").getString("cateid"));
        assertEquals(View.GONE, live.findViewById(R.id.fl_open).getVisibility());
        assertEquals("正在直播", ((TextView) live.findViewById(R.id.tvState)).getText().toString());

        live.findViewById(R.id.btnBack).performClick(); // asks before leaving a running live
        // Confirming the dialog's positive button ends the live, which must clear the store's live
        // flag and toast the ended message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> live.isFinishing());
        assertTrue(live.isFinishing());
        assertFalse(StubServer.store.isLive("ch1"));
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        // Driving the rest of the lifecycle down to destroy must leave the pusher stopped.
        screen.pause().stop().destroy();
        assertFalse(pusher.isPushing());
    }

    @Test
    public void theFirstTapOnLiveAsksTheSystemForTheMicrophone() throws Exception {
        logIn("南风读者", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.main_mind).performClick();
        waitFor(() -> main.findViewById(R.id.ll_zhibo) != null && main.findViewById(R.id.ll_zhibo).isShown());
        // The latest dialog is kept before the tap; the identity check afterwards proves the tap
        // opened no new dialog.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.ll_zhibo).performClick();
        // No permissions are granted in this test, so the first tap must request RECORD_AUDIO as
        // the first permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before); // no settings dialog instead
    }

    private static Fragment page(ZhiboActivity zhibo, int index) {
        for (Fragment f : zhibo.getSupportFragmentManager().getFragments()) {
            // The index is into ZhiboFragment's child fragments; asking for more pages than exist
            // throws IndexOutOfBoundsException.
            if (f instanceof ZhiboFragment) return f.getChildFragmentManager().getFragments().get(index);
        }
        throw new AssertionError("no live page");
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException otherwise.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Logs in at the stand-in server and keeps the token as the app's login screen does. */
    static void logIn(String name, String passwd) throws Exception {
        // The login is a form POST. Only the user name is URL-encoded, since here it is non-ASCII
        // text; the password is sent as given.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.newsapp.example/api/home/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + java.net.URLEncoder.encode(name, "UTF-8") + "&passwd=" + passwd).getBytes("UTF-8"));
        }
        // The whole response is parsed, and data.token is read as an object holding both the token
        // and the uid.
        JSONObject token = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getJSONObject("token");
        // Both values go into preferences before any activity is built, so every activity created
        // afterwards starts signed in.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "sp_key_user_token", token.getString("token"));
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "sp_key_user_uid", token.getString("uid"));
    }
}
