/*
 * Drives the think-tank report screens end to end under Robolectric. Each test builds
 * MainActivity, switches to the think-tank tab, taps a report by its shown title, and then builds
 * whichever activity the previous screen started, so every screen is reached through the intent
 * the app itself produced. StubServer answers the app's requests, and its store is read back to
 * check what the app sent, such as orders and comments. The helpers share one rhythm: act, settle
 * the main looper until a condition on the view tree holds, then assert. The file r03.pdf in
 * AppConstants.downloadDir is the only disk state that can pass from one test to the next.
 */
package com.tallario._activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.ZhiKuFragment;
import com.tallario.common.AppConstants;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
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

/** The think-tank report pages, each reached from the think-tank tab as the app reaches it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ThinkTankReportTest {

    /**
     * The Robolectric application for this test; login stores the token on it, so screens built
     * afterwards act as the signed-in user.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
        // A kept r03.pdf from an earlier download test would make the free report open straight in
        // the viewer, so it is removed before every test.
        new File(AppConstants.downloadDir, "r03.pdf").delete();
    }

    @Test
    public void aReportOpensFromTheTabWithItsDetail() throws Exception {
        final ZhiKuDetailActivity detail = openReport(home(), "湾区先进制造业发展报告");
        // Every expected string must be the whole text of some shown TextView, so a price or count
        // that is formatted differently fails here.
        assertShows(detail, "湾区先进制造业发展报告", "产业研究", "¥29.90", "0 人评价", "0 人已购", "智库研究院",
                "湾区先进制造业的规模、结构与创新能力，以及重点城市的产业布局。");
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // The catalogue rows sit at the end of the list, and find only sees views that are shown.
        // Scrolling to the last position makes RecyclerView bind them.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue("the catalogue is listed", settle(200, () -> find(list, "观点：湾区人才流动新趋势") != null));
    }

    @Test
    public void theOlderDetailScreenShowsTheSameReport() throws Exception {
        // The older detail screen is started directly with the reportid extra rather than through
        // the tab.
        Intent intent = new Intent(app, ZhiKuDetailActivityOld.class).putExtra("reportid", "r01");
        final ZhiKuDetailActivityOld old = Robolectric.buildActivity(ZhiKuDetailActivityOld.class, intent).setup().get();
        assertTrue(settle(200, () -> find(old.getWindow().getDecorView(), "湾区先进制造业发展报告") != null));
        assertShows(old, "产业研究", "¥29.90", "0 人评价");
        // The base layout must be hidden on this screen for this report.
        assertEquals("the screen lays out the report's one option", View.GONE, old.findViewById(R.id.zhiku_detail_ll_base).getVisibility());
    }

    @Test
    public void anOrderIsMadeButPaymentAnswersUnpaidAndMyOrdersListIt() throws Exception {
        // Logging in over HTTP before home() is built means the app already holds a token when the
        // tab and the detail load.
        login("13900139000", "night2024");
        MainActivity main = home();
        ZhiKuDetailActivity detail = openReport(main, "湾区先进制造业发展报告");
        // Tapping the category text on the detail starts the category's report list, which open()
        // then builds from that intent.
        find(detail.getWindow().getDecorView(), "产业研究").performClick();
        final Activity category = open(detail, ZhikuOrderActivity.class);
        assertTrue("the category lists its reports", settle(300, () -> find(category.getWindow().getDecorView(), "低空经济产业图谱") != null));

        // For this priced report, the whole-report control opens a pay window instead of the
        // download screen.
        PopupWindow pay = payPopup(detail);
        assertShows(pay.getContentView(), "¥29.90");
        pay.getContentView().findViewById(R.id.checkBox2).performClick();
        pay.getContentView().findViewById(R.id.zhiku_detail_ll_paycontinue).performClick();
        // The order is created on the server as soon as continue is tapped, before any payment
        // hand-off.
        assertTrue("the order is made", settle(200, () -> StubServer.store.thinktankOrders("10002").size() == 1));
        // This settle only waits for the toast, and its result is ignored; the assertion below
        // states the expectation. The toast shows that the payment hand-off could not happen, so
        // the order stays unpaid.
        settle(200, () -> app.getString(R.string.activity_newspager_not_installed_wechat).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.activity_newspager_not_installed_wechat), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.store.thinktankOrders("10002").get(0).getBoolean("paid"));

        final View tab = tab(main);
        // The purchased label itself may have no click listener, so the walk climbs parents until
        // one has. If no ancestor has a listener, getParent eventually yields a non-View and the
        // cast fails.
        View mine = find(tab, "已购");
        while (!mine.hasOnClickListeners()) mine = (View) mine.getParent();
        mine.performClick();
        // The order row's label and price must appear in the tab once the orders list has loaded
        // from the server.
        assertTrue("my orders list the order", settle(300, () -> find(tab, "阅读报告 ¥29.90") != null));
        assertNotNull(find(tab, "湾区先进制造业发展报告"));
    }

    @Test
    public void anUnpaidOrderDoesNotUnlockTheReport() throws Exception {
        login("13900139000", "night2024");
        MainActivity main = home();
        ZhiKuDetailActivity detail = openReport(main, "湾区先进制造业发展报告");
        PopupWindow pay = payPopup(detail);
        pay.getContentView().findViewById(R.id.checkBox2).performClick();
        pay.getContentView().findViewById(R.id.zhiku_detail_ll_paycontinue).performClick();
        assertTrue(settle(200, () -> StubServer.store.thinktankOrders("10002").size() == 1));
        // The window is closed so that, after the report is reopened, the window found showing
        // belongs to the new detail.
        pay.dismiss();

        ZhiKuDetailActivity again = openReport(main, "湾区先进制造业发展报告");
        assertShows(again, "¥29.90");
        assertTrue(payPopup(again).isShowing());
        // An unpaid order unlocks nothing: the control reopens the pay window and starts no viewer
        // or download screen.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        // The server also refuses the report's file while it is unpaid, answering 404.
        assertEquals(404, ((HttpURLConnection) new URL("http://static.news.example/pdf/r01.pdf").openConnection()).getResponseCode());
    }

    @Test
    public void commentsPageAndAGuestIsSentToLoginThenRates() throws Exception {
        ZhiKuDetailActivity detail = openReport(home(), "家电出海白皮书");
        detail.findViewById(R.id.zhiku_detail_comment).performClick();
        final Activity comments = open(detail, ZhiKuCommentActivity.class);
        // The comments screen loads its first page only. The newest comment must be shown, and the
        // older one asserted absent below must not yet be bound.
        assertTrue("the newest comments come first", settle(200, () -> find(comments.getWindow().getDecorView(), "期待下一期更新") != null));
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);
        assertEquals(null, find(list, "数据很扎实，值得一读"));
        // Each large scroll reaches the end of the list, which should trigger the next page. The
        // loop stops once the older comment is bound or after 15 s of wall time.
        for (long end = System.currentTimeMillis() + 15000; find(list, "数据很扎实，值得一读") == null && System.currentTimeMillis() < end; ) {
            list.scrollBy(0, 10000);
            settle(200, () -> true);
        }
        assertNotNull("the second page is loaded", find(list, "数据很扎实，值得一读"));

        comments.findViewById(R.id.tv_zhiku_reply).performClick();
        // Replying as a guest starts LoginActivity instead of the reply screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        // The login happens over HTTP rather than through the started LoginActivity. The same
        // comments screen reads the new token on the next tap.
        login("13900139000", "night2024");
        comments.findViewById(R.id.tv_zhiku_reply).performClick();
        ZhiKuReplyActivity reply = (ZhiKuReplyActivity) open(comments, ZhiKuReplyActivity.class);
        ((RatingBar) reply.findViewById(R.id.rating_bar_reply)).setRating(4);
        ((EditText) reply.findViewById(R.id.et_zhiku_comment)).setText("出海案例很实用");
        // The rating bar and text are set directly, and the bar's right control submits them.
        reply.findViewById(R.id.ll_actionbar_right).performClick();
        // The reply screen finishes with RESULT_REPLY_SUCCESS only after the server has kept the
        // comment.
        assertTrue("the rating is kept", settle(200, () -> reply.isFinishing()));
        assertEquals(ZhiKuReplyActivity.RESULT_REPLY_SUCCESS, shadowOf(reply).getResultCode());
        // The newest kept comment for r03 is at index 0, and its score is stored as the string
        // "4".
        JSONObject kept = StubServer.store.thinktankComments("r03").get(0);
        assertEquals("出海案例很实用", kept.getString("comment"));
        assertEquals("4", kept.getString("score"));
    }

    @Test
    public void aRatingWithoutStarsIsRefused() throws Exception {
        login("13900139000", "night2024");
        // The reply screen is built directly with the report id, and its rating bar is left at
        // zero stars.
        Intent intent = new Intent(app, ZhiKuReplyActivity.class).putExtra("reportid", "r03");
        ZhiKuReplyActivity reply = Robolectric.buildActivity(ZhiKuReplyActivity.class, intent).setup().get();
        ((EditText) reply.findViewById(R.id.et_zhiku_comment)).setText("没有打星");
        reply.findViewById(R.id.ll_actionbar_right).performClick();
        settle(500, () -> true);
        // With no stars, the screen shows the refusal toast, stays open and sends nothing, so r03
        // still has the 12 comments it had before.
        assertEquals("请评星后再提交!", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        assertEquals(12, StubServer.store.thinktankComments("r03").size());
    }

    @Test
    public void aFreeReportIsDownloadedWithProgressAndKept() throws Exception {
        // This is a different seed user from the ordering tests. For this free report, the
        // whole-report control goes straight to the download screen.
        login("13800138000", "abc12345");
        MainActivity main = home();
        ZhiKuDetailActivity detail = openReport(main, "家电出海白皮书");
        ZhiKuDownLoadActivity download = startDownload(detail);
        Intent viewer = downloaded(download);
        final TextView progress = (TextView) download.findViewById(R.id.tv_zhiku_download_progress);
        // The progress text must end at exactly "100%".
        assertTrue("the progress reaches 100%", settle(100, () -> progress.getText().toString().equals("100%")));
        File kept = new File(AppConstants.downloadDir, "r03.pdf");
        // The kept file must equal, byte for byte, the PDF that StubServer serves, read from the
        // working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/report.pdf")), Files.readAllBytes(kept.toPath()));
        assertEquals("http://static.news.example/pdf/r03.pdf", viewer.getStringExtra("url"));

        ZhiKuDetailActivity again = openReport(main, "家电出海白皮书");
        // Once the file is kept, the same control starts PDFViewActivity directly, with no
        // download screen in between.
        again.findViewById(R.id.zhiku_detail_tv_whole1).performClick();
        assertEquals("a kept report opens at once", PDFViewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedDownloadIsReportedAndCanBeTriedAgain() throws Exception {
        login("13800138000", "abc12345");
        ZhiKuDownLoadActivity download = startDownload(openReport(home(), "家电出海白皮书"));
        // Stopping the server makes the download fail. The finally block restarts it, so the retry
        // and later tests have a server even if the click throws.
        StubServer.stop();
        try {
            download.findViewById(R.id.btn_zhiku_download).performClick();
            settle(3000, () -> true);
        } finally {
            StubServer.start();
        }
        assertEquals(null, shadowOf(download).getNextStartedActivity());
        assertFalse(download.isFinishing());
        // A failed download starts no viewer, keeps the screen open and leaves no file behind.
        assertFalse(new File(AppConstants.downloadDir, "r03.pdf").exists());
        // A second tap on the same screen must now succeed, which shows the button still works
        // after a failure.
        downloaded(download);
    }

    @Test
    public void theReportReadsWithPagesAndAReplyButton() throws Exception {
        login("13800138000", "abc12345");
        Intent intent = downloaded(startDownload(openReport(home(), "家电出海白皮书")));
        final PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        // The page container is taken as the first child of the first child of pdfView; the test
        // depends on this nesting.
        final ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdfView)).getChildAt(0)).getChildAt(0);
        // The served PDF has three pages, each an ImageView, and the last must have a rendered
        // drawable.
        assertTrue("the pages are shown", settle(200, () -> pages.getChildCount() == 3));
        assertNotNull(((ImageView) pages.getChildAt(2)).getDrawable());
        // The title reads the file name, then the current page over the page count.
        assertEquals("r03.pdf 1 / 3", viewer.getTitle().toString());
        assertShows(viewer, app.getString(R.string.str_zhiku_writereply));
        viewer.findViewById(R.id.ll_actionbar_right).performClick();
        assertEquals(ZhiKuReplyActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        new File(AppConstants.downloadDir, "r03.pdf").delete();
        // ShadowToast.reset clears the toasts left by the first half, so the count below covers
        // only the second viewer.
        ShadowToast.reset();
        // The same intent is reused after the file was deleted, so the viewer has no file to open.
        PDFViewActivity missing = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        settle(500, () -> true);
        assertEquals("a missing file's download to a non-standard folder is refused, and the refusal is shown", 1, ShadowToast.shownToastCount());
        // With the file gone, the viewer lays out no pages.
        assertEquals(0, ((ViewGroup) ((ViewGroup) ((ViewGroup) missing.findViewById(R.id.pdfView)).getChildAt(0)).getChildAt(0)).getChildCount());
    }

    // ---- helpers ----

    private MainActivity home() throws Exception {
        // setup() runs create, start and resume and makes the window visible, so isShown checks in
        // find work on the built screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is never true, so this settle always runs its full 10 s wall-clock bound.
        // The looper clock moves on about 4 s plus 100 ms per round, letting start-up requests and
        // delayed posts run before the tab is tapped.
        settle(4000, () -> false);
        // main_zhiku switches the main screen to the think-tank tab.
        main.findViewById(R.id.main_zhiku).performClick();
        return main;
    }

    /** Taps the report with this title in the think-tank tab; returns its detail once shown. */
    private ZhiKuDetailActivity openReport(final MainActivity main, final String title) throws Exception {
        // tab(main) is evaluated on every poll because the fragment or its view may not exist yet.
        // find(null, …) returns null, so a missing view just means another round.
        assertTrue("the tab lists " + title, settle(500, () -> find(tab(main), title) != null));
        // The title's TextView may not be clickable, so the walk climbs to the first ancestor with
        // a click listener.
        View v = find(tab(main), title);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        final ZhiKuDetailActivity detail = (ZhiKuDetailActivity) open(main, ZhiKuDetailActivity.class);
        assertTrue("the detail shows " + title, settle(200, () -> find(detail.getWindow().getDecorView(), title) != null));
        return detail;
    }

    /** Builds the activity that from started last, once it is seen to be of this type. */
    private static Activity open(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // opened once. A second call for the same start gets the next intent, or null, which fails
        // the assertNotNull.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " is started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PopupWindow payPopup(ZhiKuDetailActivity detail) throws Exception {
        detail.findViewById(R.id.zhiku_detail_tv_whole1).performClick();
        settle(100, () -> true);
        // The popup is read from the application's shadow, so it is the last window shown by any
        // screen, not necessarily by this detail.
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the pay window shows", pay != null && pay.isShowing());
        return pay;
    }

    private static ZhiKuDownLoadActivity startDownload(ZhiKuDetailActivity detail) {
        // The same control serves both cases: for a free or kept report it starts the download
        // screen instead of the pay window.
        detail.findViewById(R.id.zhiku_detail_tv_whole1).performClick();
        return (ZhiKuDownLoadActivity) open(detail, ZhiKuDownLoadActivity.class);
    }

    /** Taps download and returns the viewer's intent once the download is done. */
    private static Intent downloaded(final ZhiKuDownLoadActivity download) throws Exception {
        download.findViewById(R.id.btn_zhiku_download).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a lambda may only
        // capture effectively final locals.
        final Intent[] viewer = new Intent[1];
        // Each poll removes a started intent from the queue, so the first non-null one is kept in
        // viewer[0] and returned.
        assertTrue("the download ends in the viewer", settle(200, () -> (viewer[0] = shadowOf(download).getNextStartedActivity()) != null));
        assertEquals(PDFViewActivity.class.getName(), viewer[0].getComponent().getClassName());
        return viewer[0];
    }

    private static View tab(MainActivity main) {
        // The think-tank fragment is found by type among the attached fragments. The method
        // returns null when none is attached yet, and callers then retry.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZhiKuFragment) return f.getView();
        }
        return null;
    }

    /** Moves the main looper's clock on by millis, then runs it until done holds (10 s at most). */
    static boolean settle(long millis, Callable<Boolean> done) throws Exception {
        // First moves the looper clock on by millis. It then checks done, and while it is false
        // advances the clock 100 ms and sleeps 100 ms of wall time. For example, settle(200, c)
        // where c is first true on its third call advances the clock 200 + 100 + 100 = 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(100)) {
            // Returns false instead of failing, so each caller decides whether a timeout is an
            // error.
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** The shown TextView with this text under root, or null. */
    static TextView find(View root, String text) {
        // The search is depth-first and returns the first match in child order. Text must match
        // exactly, and hidden views and rows scrolled out of view are skipped.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void texts(View root, List<String> out) {
        // Collects the text of every shown TextView in depth-first order, parents before children;
        // hidden subtrees add nothing.
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) texts(((ViewGroup) root).getChildAt(i), out);
    }

    static void assertShows(Activity activity, String... expected) {
        assertShows(activity.getWindow().getDecorView(), expected);
    }

    static void assertShows(View root, String... expected) {
        List<String> shown = new ArrayList<String>();
        texts(root, shown);
        // The failure message lists every shown text, so a near miss in wording is visible.
        for (String e : expected) assertTrue(shown + " lacks " + e, shown.contains(e));
    }

    /** Signs the seed user in at the stand-in server, as the login screen does, and keeps the token the app keeps. */
    private void login(String mobile, String passwd) throws Exception {
        // Posts the same form fields the app's login request uses, and reads the token and uid
        // from data.token in the answer.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.newsapp.example/api/home/login").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("username=" + mobile + "&passwd=" + passwd).getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        // The "\\A" delimiter makes Scanner return the whole response body as one token.
        JSONObject token = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getJSONObject("token");
        in.close();
        // Storing token and uid on the application makes every screen built afterwards act as this
        // user, including screens already open when they next read it.
        app.saveUserTokenAndUid(token.getString("token"), token.getString("uid"));
    }
}
