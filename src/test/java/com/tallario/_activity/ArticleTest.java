/*
 * Drives the article screen under Robolectric against the StubServer started before each test,
 * opening NewsActivityNew as a feed row, a push, an app link, the e-paper tab or a video row
 * would. Each test then acts on the page's views or its JavaScript bridge and checks both the
 * screen and what the server reports afterwards. The public static helpers are shared with other
 * tests: article builds a page and waits for its bottom bar, signIn, info and favourites talk to
 * the server through post, and waitFor pumps the main looper so the app's callbacks land.
 * Robolectric's WebView raises no page events by itself, so loaded and js play the WebViewClient's
 * callbacks and the page script's bridge calls by hand, always on the view that web() finds.
 */
package com.tallario._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.DiscoveryFragment;
import com.tallario._fragment.DiscoveryMainFragmentNew;
import com.tallario.utils.PreferenceUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The article page as the home feed opens it: the server's info, favourite, follow, the menu and the guest's way to login. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * The cast holds only while the application Robolectric builds for these tests is a
     * NanDuApplication.
     */
    public static NanDuApplication app() {
        return (NanDuApplication) RuntimeEnvironment.getApplication();
    }

    @Before
    public void server() throws Exception {
        // Runs before every test; the tests later read the server's state back through info and
        // favourites to prove what the app sent.
        StubServer.start();
    }

    @Test
    public void feedRowOpensTheArticleWithTheServersInfo() throws Exception {
        // firstFeedRow returns whatever the first clickable home row started, so the class check
        // is what proves the feed routes a doc to NewsActivityNew.
        Intent open = firstFeedRow();
        assertEquals(NewsActivityNew.class.getName(), open.getComponent().getClassName());
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, open).setup().get();
        // The "12" comment count comes from the server's info answer, so once it shows, the info
        // request has been answered and the URL has been loaded.
        waitFor(() -> "12".equals(page.tvCommentNum.getText().toString()));
        WebView web = web(page);
        assertEquals("https://m.mp.newsportal.example/doc/1001.html", shadowOf(web).getLastLoadedUrl());
        // Only after the replayed page-finished callback does the page evaluate its user-state
        // script, which is why the wait on getLastEvaluatedJavascript follows it.
        loaded(web);
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);

        assertEquals("城事观察", ((TextView) page.findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals(View.VISIBLE, page.tvCommentNum.getVisibility());
        assertEquals(View.VISIBLE, page.bottomLayout.getVisibility());
        // "N" is the tag for an article not yet favoured; the favourite test shows a signed-in
        // click turning it to "Y".
        assertEquals("N", page.ivLike.getTag());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("ndapp.user.is_logined=0;"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("ndapp.user.is_followd_author=0;"));
    }

    @Test
    public void pushAndAppLinkOpenTheArticle() throws Exception {
        // The push screen gets the same extras a notification carries; next then pulls the
        // NewsActivityNew intent it forwards to.
        Intent push = new Intent(app(), NewsActivityPush.class).putExtra("docid", "1001").putExtra("type", "6").putExtra("nc", true)
                .putExtra("tit", "大湾区城际铁路新线今日开通").putExtra("url", "https://m.mp.newsportal.example/doc/1001.html").putExtra("msg", "{\"body\":{}}");
        Intent opened = next(Robolectric.buildActivity(NewsActivityPush.class, push).setup().get());
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, opened).setup().get();
        waitFor(() -> "12".equals(page.tvCommentNum.getText().toString()));
        assertEquals("12", page.tvCommentNum.getText().toString());

        // Both flags are preset so WelcomeActivity passes straight on to SplashActivity; the
        // link's sign is computed by the server's own store for doc 1003, so it matches what the
        // server checks.
        app().setWelcomeShown(true);
        app().setSelectSexShown(true);
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("nandu://open?type=doc&docid=1003&sign=" + StubServer.store.sign("doc", "1003")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next(Robolectric.buildActivity(WelcomeActivity.class, view).setup().get())).setup().get();
        // Splash starts its next screen only after a delay or a request, so the test waits until
        // something has been started before reading it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        NewsActivityNew linked = Robolectric.buildActivity(NewsActivityNew.class, next(splash)).setup().get();
        WebView web = web(linked);
        // The article URL is loaded only once doc 1003's info has come back, hence the wait before
        // the assert.
        waitFor(() -> "https://m.mp.newsportal.example/doc/1003.html".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("https://m.mp.newsportal.example/doc/1003.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, linked.bottomLayout.getVisibility());
    }

    @Test
    public void guestsLikeAndFollowSendThemToLoginAndTheLikeFollowsTheLogin() throws Exception {
        NewsActivityNew page = article("1001");
        // For a guest the click does not change the tag; it starts LoginActivity and records in
        // newspager_type which action to resume.
        page.ivLike.performClick();
        Intent login = next(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(NewsActivityNew.REQUEST_ACTIVITY_LOGIN_LIKE, login.getIntExtra("newspager_type", 0));
        assertEquals("N", page.ivLike.getTag());
        // The follow request from the page script goes through the bridge with author id a1 and is
        // started off the main thread's current step, so the test waits for it.
        js(web(page), "followw", "a1");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(NewsActivityNew.REQUEST_ACTIVITY_LOGIN_FOLLOW, next(page).getIntExtra("newspager_type", 0));

        // signed in, the login screen tells the page, which then favours the article
        signIn();
        // The event is posted the way the login screen would post it, carrying the LIKE code the
        // page put in the login intent, so the page's subscriber resumes exactly the favourite.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.tallario.event.NewsEvent(com.tallario.event.NewsEvent.TYPE_LOGIN, login.getIntExtra("newspager_type", 0)));
        waitFor(() -> "Y".equals(page.ivLike.getTag()));
        // favored is 1 on the server, so the resumed like really reached it and not just the icon.
        assertEquals(1, info("1001").getInt("favored"));
    }

    @Test
    public void favouriteIsKeptAndUnfavouriteRemovesIt() throws Exception {
        // Signing in before opening means the page's info request already carries the token.
        signIn();
        NewsActivityNew page = article("1003");
        page.ivLike.performClick();
        waitFor(() -> "Y".equals(page.ivLike.getTag()));
        assertEquals(app().getString(R.string.str_fav_success), ShadowToast.getTextOfLatestToast());
        // The favourites list is checked as raw JSON text, so the match depends on docid being
        // written as a quoted string.
        assertTrue(favourites().contains("\"docid\":\"1003\""));
        assertEquals(1, info("1003").getInt("favored"));

        page.ivLike.performClick();
        waitFor(() -> "N".equals(page.ivLike.getTag()));
        assertEquals(app().getString(R.string.str_del_fav_success), ShadowToast.getTextOfLatestToast());
        assertFalse(favourites().contains("\"docid\":\"1003\""));
        assertEquals(0, info("1003").getInt("favored"));
    }

    @Test
    public void unknownDocidShowsTheErrorAndCloses() throws Exception {
        // Docid 9999 is not among the server's docs; its error answer makes the page show
        // gson_error and finish itself.
        Intent open = new Intent(app(), NewsActivityNew.class).putExtra("docid", "9999").putExtra("url", "https://m.mp.newsportal.example/doc/9999.html").putExtra("type", "0");
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, open).setup().get();
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(app().getString(R.string.gson_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageUnfollowsAndFollowsTheAuthorAndOpensTheAuthorZone() throws Exception {
        signIn();
        // Doc 1007 is by author a3, whom the seed's first reader already follows.
        NewsActivityNew page = article("1007");
        WebView web = web(page);
        loaded(web);
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        // the seed's reader follows a3 already: the page is told so
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("ndapp.user.is_followd_author=1;"));
        js(web, "unfolloww", "a3");
        // The toast text is what marks the unfollow as answered; the server's followed flag then
        // confirms it.
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, info("1007").getInt("followed"));
        js(web, "followw", "a3");
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, info("1007").getInt("followed"));

        // user_spacee takes no arguments; the page opens the zone of the article's own author,
        // here a3.
        js(web, "user_spacee");
        Intent zone = next(page);
        assertEquals(AuthorZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("a3", zone.getStringExtra("HallOfFameId"));
    }

    @Test
    public void moreMenuSetsTheFontSize() throws Exception {
        NewsActivityNew page = article("1001");
        page.findViewById(R.id.ll_actionbar_right).performClick();
        // The menu is a PopupWindow, which the shadow application records as its latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_popup_font).performClick();
        // Tapping the font item opens a second popup, which replaces the menu as the latest one.
        PopupWindow font = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar size = (SeekBar) font.getContentView().findViewById(R.id.seekbar_size);
        // setProgress does not end a touch, so the listener's onStopTrackingTouch is called
        // directly; a progress of 300 is expected to be kept as font size 3 and sent to the page
        // as changeFontSize(3) through loadUrl.
        size.setProgress(300);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(3, PreferenceUtils.getInt(app(), "sp_key_webview_font_size", 1));
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("changeFontSize(3)"));
    }

    @Test
    public void shareBoardSendsToAPlatformAndTheServerCountsIt() throws Exception {
        NewsActivityNew page = article("1006");
        page.ivShare.performClick();
        // The share board is an AlertDialog with a list, so its items are read through its
        // ListView and adapter.
        android.app.AlertDialog board = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        android.widget.ListView items = board.getListView();
        assertEquals("微信", items.getAdapter().getItem(0).toString());
        shadowOf(items).performItemClick(0);
        // sharecount comes back as a string, so one share reads "1".
        waitFor(() -> info("1006").getString("sharecount").equals("1"));
        assertEquals("1", info("1006").getString("sharecount"));
    }

    @Test
    public void shareBoardsCopyLinkPutsTheArticlesLinkOnTheClipboard() throws Exception {
        NewsActivityNew page = article("1001");
        page.ivShare.performClick();
        android.widget.ListView items = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // The copy-link item is second from the end: with n items it sits at index n-2.
        int copy = items.getAdapter().getCount() - 2;
        assertEquals("复制链接", items.getAdapter().getItem(copy).toString());
        shadowOf(items).performItemClick(copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Checked with startsWith because the copied link may carry extra text after the article's
        // address.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://m.mp.newsportal.example/doc/1001.html"));
    }

    @Test
    public void moreMenusCopyLinkGivesALinkThatOpensTheArticlesPage() throws Exception {
        NewsActivityNew page = article("1002");
        page.findViewById(R.id.ll_actionbar_right).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_copylink).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("https://m.mp.newsportal.example/doc/1002.html"));
        // the stand-in answers the same paths over HTTP, which this test's JVM reads without the app's certificate
        HttpURLConnection c = (HttpURLConnection) new URL(link.replaceFirst("^https:", "http:")).openConnection();
        assertEquals(200, c.getResponseCode());
        // The "\\A" delimiter makes Scanner return the whole body as one token, so the title is
        // searched in the full page.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains(info("1002").getString("title")));
    }

    @Test
    public void ePaperPageIsReadAloud() throws Exception {
        // the e-paper tab opens its page as an outside link of type 1
        Intent open = new Intent(app(), NewsActivityNew.class).putExtra("outUrl", "https://ipaper.newsportal.example/ipaper/page1.html")
                .putExtra("src", 1).putExtra("replyneed", 0).putExtra("replystat", 0).putExtra(com.tallario.common.AppConstants.copyrightExtraKey, true).putExtra("type", "1");
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, open).setup().get();
        WebView web = web(page);
        loaded(web);
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        // The script the page injects hands its text to window.ndaapp.read; js(web, "read", text)
        // plays that call.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.ndaapp.read(read_content)"));
        View read = page.findViewById(R.id.dubao);
        assertEquals(View.GONE, read.getVisibility());
        js(web, "read", "今日头版：大湾区城际铁路新线今日开通。");
        // The read-aloud button stays hidden until some text has come through the bridge.
        waitFor(() -> read.getVisibility() == View.VISIBLE);
        read.performClick();
        // Speaking may wait for the engine's init callback, so the last spoken text is awaited,
        // not read at once.
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        waitFor(() -> shadowOf(tts).getLastSpokenText() != null);
        assertEquals("今日头版：大湾区城际铁路新线今日开通。", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void videoArticleShowsItsCommentsAsBarrageUntilSwitchedOff() throws Exception {
        // a video row opens its article with type 5 and the video's address
        Intent open = new Intent(app(), NewsActivityNew.class).putExtra("docid", "1005").putExtra("url", "https://m.mp.newsportal.example/doc/1005.html")
                .putExtra("video", "http://media.example/video/pearl-river.mp4").putExtra("videoImage", "http://static.news.example/img/doc1005.png").putExtra("type", "5");
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, open).setup().get();
        // danmuList is filled from the server's comments for doc 1005; null means they have not
        // arrived.
        waitFor(() -> page.mNd_video.danmuList != null);
        assertEquals(View.VISIBLE, page.mNd_video.getVisibility());
        assertEquals(java.util.Arrays.asList("灯光秀太美了！", "航拍角度很棒。"), page.mNd_video.danmuList);
        assertEquals("关闭弹幕", page.mNd_video.danmuButton.getText().toString());
        // One click toggles the barrage off: the button label flips and the barrage view is
        // hidden.
        page.mNd_video.danmuButton.performClick();
        assertEquals("打开弹幕", page.mNd_video.danmuButton.getText().toString());
        assertEquals(View.GONE, page.mNd_video.barrageView.getVisibility());
    }

    /** Opens the article as a feed row does, once its info has come. */
    public static NewsActivityNew article(String docid) throws Exception {
        Intent open = new Intent(app(), NewsActivityNew.class).putExtra("docid", docid)
                .putExtra("url", "https://m.mp.newsportal.example/doc/" + docid + ".html").putExtra("type", "0");
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, open).setup().get();
        waitFor(() -> page.bottomLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.bottomLayout.getVisibility());
        return page;
    }

    /** Signs the seed's first reader in at the stand-in, as a login answer would be kept. */
    public static void signIn() throws Exception {
        JSONObject answer = new JSONObject(post("http://app.newsapp.example/api/home/login", "username=13800138000&passwd=abc12345"));
        JSONObject token = answer.getJSONObject("data").getJSONObject("token");
        app().saveUserTokenAndUid(token.getString("token"), token.getString("uid"));
    }

    /**
     * The server answers an envelope; only its "data" object is returned, holding fields such as
     * favored, followed, sharecount and title.
     */
    public static JSONObject info(String docid) throws Exception {
        return new JSONObject(post("http://api.newsapp.example/friends.php?m=Doc&a=info", "id=" + docid + "&token=" + app().getUserToken())).getJSONObject("data");
    }

    /**
     * The body is returned unparsed so callers can search its JSON text.
     */
    public static String favourites() throws Exception {
        return post("http://api.newsapp.example/friends.php?m=Favor&a=lists", "page=1&token=" + app().getUserToken());
    }

    /**
     * The form is written as UTF-8 and getInputStream sends the request; the "\\A" delimiter
     * yields the whole body in one token, so an empty body would make next() throw
     * NoSuchElementException.
     */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    /** What the web view tells its client when the page it was given has loaded. */
    public static void loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** A call from the page's script to the app's JS bridge. */
    public static void js(WebView web, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("ndaapp");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /**
     * Returns the first WebView in a depth-first walk of the window, or null if the page has none.
     */
    public static WebView web(Activity page) {
        return find(page.getWindow().getDecorView(), WebView.class);
    }

    /**
     * Pre-order and depth-first: the view itself is checked before its children, and the first
     * match wins.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The next screen of this app the activity started. */
    public static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Opens the home, waits for its first channel, taps the first row and returns what it started. */
    public static Intent firstFeedRow() throws Exception {
        app().setWelcomeShown(true);
        app().setSelectSexShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoveryFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DiscoveryFragment) home = (DiscoveryFragment) f;
        final DiscoveryFragment h = home;
        // More than one child means rows have been laid out beyond a header, so the tap loop has
        // something to open.
        waitFor(() -> channel(h) != null && channel(h).recyclerView.getChildCount() > 1);
        DiscoveryMainFragmentNew first = channel(h);
        Intent next = null;
        // Rows are tapped in order until one starts an activity, passing over rows, such as a
        // banner or header, that open nothing.
        for (int i = 0; next == null && i < first.recyclerView.getChildCount(); i++) {
            first.recyclerView.getChildAt(i).performClick();
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no row opened anything", next);
        return next;
    }

    /** Taps the home's channel tab of that name once the server's navigation has come; returns the home's channel pages. */
    public static View openChannel(MainActivity main, String name) throws Exception {
        View tabs = main.findViewById(R.id.category_strip);
        waitFor(() -> com.tallario._mj.VrPlayerTest.find(tabs, name) != null);
        com.tallario._mj.VrPlayerTest.find(tabs, name).performClick();
        return main.findViewById(R.id.vp_fragment_homepage);
    }

    /**
     * The visible-hint flag marks the pager's selected channel; null until the home's child
     * fragments exist.
     */
    private static DiscoveryMainFragmentNew channel(DiscoveryFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof DiscoveryMainFragmentNew && f.getUserVisibleHint()) return (DiscoveryMainFragmentNew) f;
        }
        return null;
    }

    /** Runs the main looper (its clock too) while the app's requests go to the stand-in, until the condition holds or 20 s pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
