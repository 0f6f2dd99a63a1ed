/*
 * Tests the tip-off features reached from the "me" tab: composing a tip-off with photos, a place
 * and receivers, the phone list, the user's own tip-offs with paging and comments, replies,
 * reporting a tip-off page, and the report screen's checks. Setup creates a fresh user for each
 * test by posting a third-party login straight to StubServer and storing the token it returns.
 * Teardown clears the location fix and the shared image picks. Screens started for result get
 * their answers through receiveResult by hand, and this settle throws on timeout, unlike
 * AccountTest's.
 */
package com.tallario._activity;

import static com.tallario._mj.VrPlayerTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.tallario.R;
import com.tallario.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Tip-off screens from the "me" tab's tip-off entry, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TipOffTest {

    /**
     * The screens under test read the token stored in this application object.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();
    /**
     * The uid of this test's fresh user, used to look up only the tip-offs and reports that this
     * user sent.
     */
    private String uid;

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        // a new user for each test, through a sign-in from another platform
        JSONObject answer = post("/api/home/login", "username=tipster&platform=qq&openid=" + java.util.UUID.randomUUID()).getJSONObject("data");
        uid = answer.getJSONObject("token").getString("uid");
        app.saveUserTokenAndUid(answer.getJSONObject("token").getString("token"), uid);
        app.setWelcomeShown(true);
        app.setSelectSexShown(true);
        PreferenceUtils.putBoolean(app, "sp_key_first_run_permission", false);
    }

    @After
    public void noFixNoPicks() {
        LocationClient.clearTestFix();
        // the screens that clear the shared picks when destroyed are left open by a test
        com.tallario.imageselector.data.SelectedImages.reset();
    }

    @Test
    public void composesATipOffWithAPhotoAPlaceAndReceivers() throws Exception {
        // Granting both permissions up front lets the place screen and the image picker proceed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        BaoLiaoActivity compose = open(BaoLiaoActivity.class, openFromMeTab(R.id.tv_have_source));
        ((EditText) compose.findViewById(R.id.etContent)).setText("路口积水半米深");
        ((EditText) compose.findViewById(R.id.et_activity_phone)).setText("13900139000");

        // two photos from the media store through the picker; the gallery takes one back out
        picture("flood.png");
        // picture() uses a fixed seed, so both inserted files hold the same pixels and differ only
        // in name.
        picture("street.png");
        GridView grid = compose.findViewById(R.id.noScrollgridview);
        // The grid has one cell before any photo is chosen. Later it has three with two photos and
        // two with one.
        settle(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toPicker = shadowOf(compose).getNextStartedActivityForResult().intent;
        ImagesSelectorActivity picker = open(ImagesSelectorActivity.class, toPicker);
        RecyclerView images = picker.findViewById(R.id.selector_image_list);
        // With two photos inserted, the picker lists three items, and the test taps the second and
        // third.
        settle(() -> images.getChildCount() == 3);
        images.getChildAt(1).performClick();
        images.getChildAt(2).performClick();
        picker.findViewById(R.id.selector_done).performClick();
        // The picker's result code and data are handed to the composer as the reply to the intent
        // the composer started.
        shadowOf(compose).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toGallery = shadowOf(compose).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = open(GalleryActivity.class, toGallery);
        // The right bar control asks to delete the shown photo, and the dialog's positive button
        // confirms it.
        gallery.findViewById(R.id.ll_actionbar_right).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
        // After one of the two photos is removed, the gallery's counter reads one of one.
        assertEquals("(1/1)", ((TextView) gallery.findViewById(R.id.tv_actionbar_left)).getText().toString());
        gallery.findViewById(R.id.ll_actionbar_left).performClick();
        // the result crosses processes as a parcel, so it is a copy of the gallery's list
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shadowOf(gallery).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The parcel is read back from position 0 because writing left the cursor at the end.
        shadowOf(compose).receiveResult(toGallery, shadowOf(gallery).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
        settle(() -> grid.getChildCount() == 2);

        // no fix: the place screen says so; with one, its address comes back with the receivers of that city
        compose.findViewById(R.id.ll_activity_address).performClick();
        Intent toPlace = shadowOf(compose).getNextStartedActivityForResult().intent;
        TextView where = open(LocationActivity.class, toPlace).findViewById(R.id.tv_location);
        // No fix has been set yet, so the place screen shows the locate-failed string.
        settle(() -> where.getText().toString().equals(app.getString(R.string.str_locate_failed)));
        // With a fix in place, a second LocationActivity is built from the same intent, so the
        // first one's failed state does not carry over.
        LocationClient.setTestFix(23.13, 113.26, "广东省", "广州", "天河路1号");
        LocationActivity place = open(LocationActivity.class, toPlace);
        TextView found = place.findViewById(R.id.tv_location);
        settle(() -> found.getText().toString().contains("天河路1号"));
        found.performClick();
        shadowOf(compose).receiveResult(toPlace, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        TextView receivers = compose.findViewById(R.id.tv_activity_source);
        settle(() -> receivers.getText().length() > 0);
        // The city from the fix decides which receivers come back with the address.
        assertEquals("新闻热线,广州新闻部", receivers.getText().toString());

        // one more receiver
        compose.findViewById(R.id.ll_activity_source).performClick();
        Intent toWho = shadowOf(compose).getNextStartedActivityForResult().intent;
        SourceWhoActivity who = open(SourceWhoActivity.class, toWho);
        RecyclerView list = who.findViewById(R.id.recycler_view);
        // Waiting for more than six rows makes sure the row at index 5 exists.
        settle(() -> list.getChildCount() > 6);
        list.getChildAt(5).performClick();
        TextView ok = who.findViewById(R.id.tv_actionbar_title);
        // The title doubles as the confirm button and shows the count, here the two city receivers
        // plus the one just tapped.
        assertEquals("确定(3)", ok.getText().toString());
        ok.performClick();
        shadowOf(compose).receiveResult(toWho, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
        assertEquals("新闻热线,广州新闻部,法治观察", receivers.getText().toString());

        // The tap goes through real touch events at the word's position rather than a click on a
        // known view id.
        tap(compose, "发送");
        settle(compose::isFinishing);
        List<JSONObject> sent = StubServer.store.tipoffs(uid);
        assertEquals(1, sent.size());
        JSONObject tip = sent.get(0);
        assertEquals("路口积水半米深", tip.getString("summary"));
        // Province, city and address are joined with no separator.
        assertEquals("广东省广州天河路1号", tip.getString("location"));
        // The receivers are stored as an object keyed by id, and names() lists those keys.
        assertEquals("[\"r1\",\"r2\",\"r6\"]", tip.getJSONObject("receivers").names().toString());
        // Only one image is sent because the gallery step removed the other.
        assertEquals(1, tip.getJSONArray("imglist").length());
        String url = tip.getJSONArray("imglist").getString(0);
        // The scheme and host are stripped, so the upload is looked up by path.
        assertNotNull(StubServer.store.upload(url.replaceFirst("^http://[^/]+", "")));
        assertEquals(compose.getString(R.string.str_feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneTipOffDialsTheServersNumber() throws Exception {
        PhoneSourceActivity phones = open(PhoneSourceActivity.class, openFromMeTab(R.id.tv_phone_source));
        RecyclerView list = phones.findViewById(R.id.recycler_view);
        settle(() -> list.getChildCount() > 1);
        assertEquals("新闻热线", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent dial = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping a row opens the dialer with the row's number and does not place a call.
        assertEquals("tel:020-87000000", dial.getDataString());
    }

    @Test
    public void myTipOffsListTheOneJustSentFirstWithPagingAndItsCommentsLink() throws Exception {
        String token = app.getUserToken();
        // Ten tip-offs are posted straight to the server first, so the user's list needs a second
        // page.
        for (int i = 1; i <= 10; i++) post("/friends.php?m=Witness&a=sendMsg", "token=" + token + "&summary=earlier" + i);
        BaoLiaoActivity compose = open(BaoLiaoActivity.class, openFromMeTab(R.id.tv_have_source));
        ((EditText) compose.findViewById(R.id.etContent)).setText("小区停水三天");
        ((EditText) compose.findViewById(R.id.et_activity_phone)).setText("13900139000");
        tap(compose, "发送");
        settle(compose::isFinishing);
        // The comments of a tip-off are kept under "witness_" followed by its msgid.
        String spm = "witness_" + StubServer.store.tipoffs(uid).get(0).getString("msgid");
        for (int i = 1; i <= 3; i++) post("/friends.php?m=Comment&a=post", "token=" + token + "&docid=" + spm + "&comment=comment" + i);

        MySoureceActivity mine = open(MySoureceActivity.class, openFromMeTab(R.id.tv_my_source));
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        settle(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_conent) != null);
        View first = list.getChildAt(0);
        assertEquals("小区停水三天", ((TextView) first.findViewById(R.id.tv_conent)).getText().toString());
        android.view.ViewGroup comments = first.findViewById(R.id.ll_comments);
        // Child 1 of the comments block holds the latest comment as author:text. Child 2 is the
        // link showing the total count.
        assertEquals("tipster:comment3", ((TextView) comments.getChildAt(1)).getText().toString());
        TextView more = (TextView) comments.getChildAt(2);
        assertEquals("共3条评论>>", more.getText().toString());
        more.performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(NewsActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals(spm, detail.getStringExtra("docid"));
        // The detail intent carries the tip-off's id as docid and a downLoadUrl ending in the
        // h5Content action.
        assertTrue(detail.getStringExtra("downLoadUrl").endsWith("m=Witness&a=h5Content"));
        NewsActivityNew page = Robolectric.buildActivity(NewsActivityNew.class, detail).setup().get();
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        // The page must load the URL it was given in the intent.
        settle(() -> detail.getStringExtra("url").equals(shadowOf(web).getLastLoadedUrl()));

        // the second page brings the eleventh, the oldest
        int firstPage = list.getAdapter().getItemCount();
        // Scrolling far past the end triggers the request for the next page.
        list.scrollBy(0, 100000);
        settle(() -> list.getAdapter().getItemCount() > firstPage);
        // The test expects the oldest tip-off at the second-to-last adapter position, so it
        // scrolls there to get a bound view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        settle(() -> true);
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 2);
        assertEquals("earlier1", ((TextView) last.findViewById(R.id.tv_conent)).getText().toString());
    }

    @Test
    public void aReplyOnASecondTipOffGoesToThatTipOffNotTheFirstOneRepliedTo() throws Exception {
        String token = app.getUserToken();
        for (String summary : new String[]{"older", "newer"}) post("/friends.php?m=Witness&a=sendMsg", "token=" + token + "&summary=" + summary);
        String docA = "witness_" + StubServer.store.tipoffs(uid).get(0).getString("msgid");
        String docB = "witness_" + StubServer.store.tipoffs(uid).get(1).getString("msgid");
        MySoureceActivity mine = open(MySoureceActivity.class, openFromMeTab(R.id.tv_my_source));
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        // The reply dialog is looked up in the child fragment manager of the fragment hosted in
        // R.id.fragment.
        android.support.v4.app.FragmentManager dialogs = mine.getSupportFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager();
        settle(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.tv_comments) != null);
        String[] replies = {"a", "b"};
        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).findViewById(R.id.tv_comments).performClick();
            // The wait lasts until the dialog fragment is resumed, so getDialog() returns its
            // dialog.
            settle(() -> dialogs.findFragmentByTag("SourceFragment") != null && dialogs.findFragmentByTag("SourceFragment").isResumed());
            android.app.Dialog reply = ((android.support.v4.app.DialogFragment) dialogs.findFragmentByTag("SourceFragment")).getDialog();
            ((EditText) reply.findViewById(R.id.ed_talk)).setText(replies[row]);
            reply.findViewById(R.id.tv_published).performClick();
            int sent = row + 1;
            // Each round ends only when the total number of comments equals the replies sent so
            // far and the dialog is gone, so the next row's dialog is a new one.
            settle(() -> StubServer.store.comments(docA).size() + StubServer.store.comments(docB).size() == sent && dialogs.findFragmentByTag("SourceFragment") == null);
        }
        assertEquals(1, StubServer.store.comments(docA).size());
        assertEquals(1, StubServer.store.comments(docB).size());
        // Each tip-off must hold exactly one reply, and the second reply must be on the second
        // tip-off.
        assertEquals("b", StubServer.store.comments(docB).get(0).getString("comment"));
    }

    @Test
    public void aTipOffFromTheHomesTipOffChannelIsReportedFromItsMoreMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pages = ArticleTest.openChannel(main, "爆料");
        JSONObject tip = StubServer.store.tipoffs(null).get(0);
        // The seed's first tip-off is found by its summary text in the channel's pages.
        settle(() -> find(pages, tip.getString("summary")) != null);
        View row = find(pages, tip.getString("summary"));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        NewsActivityNew page = open(NewsActivityNew.class, shadowOf(main).getNextStartedActivity());
        View more = page.findViewById(R.id.ll_actionbar_right);
        // The page must be laid out before its menu control can be measured and used.
        settle(() -> more.getWidth() > 0);
        // the web view tells the page its page has started, as a phone does: the page is the app's own
        ArticleTest.loaded(ArticleTest.web(page));
        settle(() -> true);
        // The bottom bar is shown once the page has been reported as started.
        assertEquals(View.VISIBLE, page.bottomLayout.getVisibility());
        more.performClick();
        View report = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_open_with_report);
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        Intent reporting = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), reporting.getComponent().getClassName());
        // The report carries the tip-off's web address, built from its msgid.
        assertEquals("https://m.mp.newsportal.example/witness/" + tip.getString("msgid") + ".html", reporting.getStringExtra("url"));
    }

    @Test
    public void reportsAnArticleWithReasonsTextAndAPicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String photo = picture("copied.png");
        ReportActivity report = open(ReportActivity.class, new Intent(app, ReportActivity.class).putExtra("url", "http://m.newsapp.example/doc/1001.html"));
        android.widget.ListView reasons = report.findViewById(R.id.listview);
        // Reason 5 is visible at once. Reason 7 has to be scrolled into view first, and its child
        // index is its position minus the first visible position.
        reasons.getChildAt(5).performClick();
        reasons.setSelection(7);
        settle(() -> reasons.getLastVisiblePosition() == 7);
        reasons.getChildAt(7 - reasons.getFirstVisiblePosition()).performClick();
        // The test waits for the list to reach nine rows and then scrolls to position 8, where the
        // picture grid is looked up.
        settle(() -> reasons.getCount() == 9);
        reasons.setSelection(8);
        settle(() -> report.findViewById(R.id.noScrollgridview) != null && ((GridView) report.findViewById(R.id.noScrollgridview)).getChildCount() == 1);
        ((EditText) report.findViewById(R.id.etContent)).setText("整段照搬");
        GridView grid = report.findViewById(R.id.noScrollgridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toPicker = shadowOf(report).getNextStartedActivityForResult().intent;
        ImagesSelectorActivity picker = open(ImagesSelectorActivity.class, toPicker);
        RecyclerView images = picker.findViewById(R.id.selector_image_list);
        // With one photo in the media store, the picker shows two items.
        settle(() -> images.getChildCount() == 2);
        images.getChildAt(1).performClick();
        picker.findViewById(R.id.selector_done).performClick();
        shadowOf(report).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        tap(report, "提交");
        settle(report::isFinishing);
        List<JSONObject> sent = StubServer.store.reports(uid);
        assertEquals(1, sent.size());
        // The reasons are joined with a comma, in the order they were tapped.
        assertEquals("疑似抄袭,其他", sent.get(0).getString("reason"));
        assertEquals("整段照搬", sent.get(0).getString("explain"));
        assertEquals("http://m.newsapp.example/doc/1001.html", sent.get(0).getString("source"));
        // The report's title image must be an upload stored on the server, looked up by its path.
        assertNotNull(StubServer.store.upload(sent.get(0).getString("titleimg").replaceFirst("^http://[^/]+", "")));
        assertEquals(report.getString(R.string.str_report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportWithNoReasonIsRefusedAndTheScreenStays() throws Exception {
        ReportActivity report = open(ReportActivity.class, new Intent(app, ReportActivity.class).putExtra("url", "http://m.newsapp.example/doc/1001.html"));
        tap(report, "提交");
        // Without a reason, submitting shows the choose-a-reason toast, the screen stays and
        // nothing reaches the server.
        settle(() -> "请选择举报原因".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!report.isFinishing() && StubServer.store.reports(uid).isEmpty());
    }

    @Test
    public void anEmptyTipOffIsNotSent() throws Exception {
        BaoLiaoActivity compose = open(BaoLiaoActivity.class, openFromMeTab(R.id.tv_have_source));
        ((EditText) compose.findViewById(R.id.et_activity_phone)).setText("13900139000");
        tap(compose, "发送");
        settle(() -> true);
        assertEquals(compose.getString(R.string.str_content_null), ShadowToast.getTextOfLatestToast());
        // A tip-off with a phone number but no text is refused with the empty-content toast and
        // never reaches the server.
        assertTrue(!compose.isFinishing() && StubServer.store.tipoffs(uid).isEmpty());
    }

    @Test
    public void backOnATipOffWithTextAsksBeforeLeaving() throws Exception {
        BaoLiaoActivity compose = open(BaoLiaoActivity.class, openFromMeTab(R.id.tv_have_source));
        ((EditText) compose.findViewById(R.id.etContent)).setText("路口积水半米深");
        // Both the down and the up events are dispatched, as a real key press sends both.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            compose.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        settle(() -> true);
        // With text typed, back leaves the screen open and shows a dialog.
        assertTrue(!compose.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the middle of the word the screen shows, as a finger does: the touch goes to whatever is under it. */
    private static void tap(Activity screen, String word) {
        // The word is found by its text anywhere in the window's view tree, and the assertion
        // requires it shown with a non-zero size.
        View shown = com.tallario._mj.VrPlayerTest.find(screen.getWindow().getDecorView(), word);
        assertTrue(word + " is not shown", shown != null && shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // The centre is taken in window coordinates because the events go to the decor view, which
        // routes them to whichever view is on top at that point.
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    private static android.webkit.WebView findWebView(View view) {
        // The search is depth first and returns the first WebView found, or null if there is none.
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the tip-off entry of the "me" tab and taps one of its three items; returns what it starts. */
    private Intent openFromMeTab(int item) throws Exception {
        // The static init answer is cleared so the wait below sees this activity's own answer.
        MainActivity.initInfo = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle(() -> MainActivity.initInfo != null);
        // the login check asks for the init answer again; the first request's answer, which opens the default tab, may land after it: tap until the me tab stays
        settle(() -> {
            if (main.findViewById(R.id.ll_baoliao) != null && main.findViewById(R.id.ll_baoliao).isShown()) return true;
            main.findViewById(R.id.main_mind).performClick();
            return false;
        });
        // The tip-off entry opens a popup whose three items are tapped by id once popup_source is
        // shown.
        main.findViewById(R.id.ll_baoliao).performClick();
        settle(() -> main.findViewById(R.id.popup_source).isShown());
        main.findViewById(item).performClick();
        // Intents without a component are skipped, and the first explicit one is returned
        // unasserted. open checks it.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(main).getNextStartedActivity();
        return next;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // One settle round runs 100 ms of the new screen's posted startup work before the test
        // uses it.
        settle(() -> true);
        return activity;
    }

    /** A photo (noise, so above the pickers' 100 kB floor) put in the media store; returns its path. */
    static String picture(String name) throws Exception {
        // The 400x300 noise comes from a fixed seed, and every pixel is made opaque with the full
        // alpha byte.
        int[] pixels = new int[400 * 300];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The media store row is inserted first, and its DATA column gives the file path for that
        // row.
        android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        android.database.Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        // The parent directory may not exist yet, so it is created before the file is written.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        values.clear();
        // SIZE is set after writing, because the file did not exist when the row was inserted.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        resolver.update(uri, values, null, null);
        return file.getAbsolutePath();
    }

    static JSONObject post(String path, String form) throws Exception {
        // No port is given, so the request uses HTTP's default port 80 on the local host.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // With "\\A" as the delimiter, next() returns the whole response body as one token. An
        // empty body makes it throw.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Runs the main looper (and its delayed posts) until done holds, 20 s at most. */
    static void settle(Callable<Boolean> done) throws Exception {
        // Each round advances the looper clock by 100 ms, checks done and then sleeps 50 ms.
        // settle(() -> true) therefore runs exactly one round.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
