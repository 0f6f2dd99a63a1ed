/*
 * Drives the pages behind the "me" tab (MindFragmentNew) in Robolectric against StubServer, on a
 * tall w360dp-h1600dp screen so more list rows are laid out at once. Before each test the server
 * is started, the static MainActivity.mySpace is cleared, and the welcome, gender-choice and
 * first-run permission steps are marked done, so MainActivity goes straight to its tabs. Tests
 * seed server state directly through the stub store or the post helper. They then reach pages
 * through open: it builds MainActivity, switches to the me tab with mindTab, taps a row, and
 * builds the activity from the intent it started. Expected titles are looked up in the seed JSON
 * with title.
 */
package com.tallario._fragment;

import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.AboutActivity;
import com.tallario._activity.CommentsFeedbackActivity;
import com.tallario._activity.FavOrHisOrActActivity;
import com.tallario._activity.HistoryMainActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.MoneyOrRewardActivity;
import com.tallario._activity.NanDuApplication;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.SettingActivity;
import com.tallario._activity.StyleActivity;
import com.tallario._activity.WebActivity;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.PreferenceUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The pages behind the "me" tab's rows, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MindTabPagesTest {

    /**
     * The cast only holds while the test application is a NanDuApplication; every test reads and
     * sets its flags through this instance.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
        // mySpace is static and outlives a single test in the same JVM, so it is cleared before
        // and after each test.
        MainActivity.mySpace = null;
        // These flags are set before any activity is built, so MainActivity shows neither the
        // welcome nor the gender screen.
        app.setWelcomeShown(true);
        app.setSelectSexShown(true);
        PreferenceUtils.putBoolean(app, "sp_key_first_run_permission", false);
    }

    @After
    public void forgetTheSpaceList() {
        MainActivity.mySpace = null;
    }

    @Test
    public void favouritesListTheUsersFavouritesAndARowOpensItsArticle() throws Exception {
        String token = login("10001");
        // Favourites are posted as 1002 then 1001, and the list is expected newest first, so the
        // order becomes 1001, 1002.
        for (String doc : new String[]{"1002", "1001"}) {
            post("Favor&a=post", "token=" + token + "&docid=" + doc + "&title=" + java.net.URLEncoder.encode(title(doc), "UTF-8"));
        }
        FavOrHisOrActActivity page = open(FavOrHisOrActActivity.class, R.id.ll_fav);
        // the title reads on its bar
        assertNotEquals(((android.graphics.drawable.ColorDrawable) page.actionbar.getBackground()).getColor(),
                ((TextView) page.findViewById(R.id.tv_actionbar_title)).getCurrentTextColor());
        // the page sets no right control: its slot shows nothing to tap
        assertEquals(View.GONE, page.findViewById(R.id.ll_actionbar_right).getVisibility());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Only the first two rows are compared, since the list may hold more than the two
        // favourites posted here.
        waitFor(() -> rows(list).size() >= 2);
        assertEquals(Arrays.asList(title("1001"), title("1002")), rows(list).subList(0, 2));
        // firstRow skips children without a tv_title and gives the adapter position of the first
        // real row, which is 1001's.
        list.findViewHolderForAdapterPosition(firstRow(list)).itemView.performClick();
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsActivityNew.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", article.getStringExtra("docid"));
    }

    @Test
    public void historyListsWhatTheUserReadAndClearingEmptiesIt() throws Exception {
        login("10001");
        // Reads are recorded for the "uid:10001" key as 1003 then 1004, so the newest-first
        // history lists 1004 before 1003.
        StubServer.store.viewed("uid:10001", "1003");
        StubServer.store.viewed("uid:10001", "1004");
        HistoryMainActivity page = open(HistoryMainActivity.class, R.id.ll_his);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> rows(list).size() >= 2);
        assertEquals(Arrays.asList(title("1004"), title("1003")), rows(list).subList(0, 2));

        // Tapping the title bar opens a confirm dialog; its positive button clears the history,
        // and the list must then empty.
        page.findViewById(R.id.tv_actionbar_title).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).isEmpty());
        assertTrue(rows(list).isEmpty());
        
    }

    @Test
    public void theListPageOpenedForHistoryListsWhatTheUserRead() throws Exception {
        login("10001");
        StubServer.store.viewed("uid:10001", "1003");
        // This builds the list activity directly with TYPE_HISTORY in EXTRA_TYPE, so the same list
        // page is checked in its history mode.
        FavOrHisOrActActivity page = Robolectric.buildActivity(FavOrHisOrActActivity.class, new Intent(app, FavOrHisOrActActivity.class)
                .putExtra(FavOrHisOrActActivity.EXTRA_TYPE, FavOrHisOrActActivity.TYPE_HISTORY)).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> !rows(list).isEmpty());
        assertEquals(title("1003"), rows(list).get(0));
    }

    @Test
    public void aUsersSpaceRowsOpenTheirPagesAndTheWalletPageKeepsItsNativeParts() throws Exception {
        String token = login("10001");
        MindFragmentNew mind = mindTab();
        ViewGroup space = mind.getView().findViewById(R.id.ll_myspace_group);
        // The space rows fill in after the user info arrives, so the wait keys on one known label.
        waitFor(() -> texts(space).contains("积分商城"));
        assertEquals(Arrays.asList("我的活动", "积分商城", "读报有奖"), texts(space));
        // The group holds more children than the three labels. Child 4 is tapped and must start
        // NewsActivityNew with the row's link in outUrl.
        space.getChildAt(4).performClick();
        Intent reward = shadowOf(mind.getActivity()).getNextStartedActivity();
        assertEquals(NewsActivityNew.class.getName(), reward.getComponent().getClassName());
        assertEquals("http://m.newsapp.example/space/prize", reward.getStringExtra("outUrl"));

        // the wallet page as the wallet answer opens it: the user's token rides in its cookies
        String wallet = new org.json.JSONObject(post("Wallet&a=index", "token=" + token)).getJSONObject("data").getString("url");
        MoneyOrRewardActivity page = Robolectric.buildActivity(MoneyOrRewardActivity.class, new Intent(app, MoneyOrRewardActivity.class)
                .putExtra("data", wallet).putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_MONEY)).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview_money)).getView();
        assertEquals(wallet, shadowOf(web).getLastLoadedUrl());
        // The wallet page must set the user's token as a cookie on the portal domain, as the
        // comment above states.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("http://www.portal.example/").contains("token=" + token));
        page.findViewById(R.id.ll_actionbar_right).performClick();
        ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_list)).performClick();
        assertEquals("http://wallet.portal.example/wallet/mlist", shadowOf(web).getLastLoadedUrl());

        // a paying space page hands its pay link to Alipay, which answers unpaid
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.eg.android.AlipayGphone"));
        MoneyOrRewardActivity pay = Robolectric.buildActivity(MoneyOrRewardActivity.class, new Intent(app, MoneyOrRewardActivity.class)
                .putExtra("data", "http://m.newsapp.example/space/mall").putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_TITLE)
                .putExtra("nativepay", 1).putExtra("title", "积分商城")).setup().get();
        android.webkit.WebView payWeb = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) pay.findViewById(R.id.webview_money)).getView();
        // shouldOverrideUrlLoading must return true for the pay link, meaning the page does not
        // load it itself.
        assertTrue(shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb,
                "http://pay.portal.example/payment/alipay/pay?trade_no=1&orderno=2&total_fee=1.00&subject=s&body=b&sign=x&appActionsuccess=http://m.newsapp.example/paid"));
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // The payment answers unpaid, so a toast starting with the pay-error string appears and
        // the success URL after appActionsuccess is never loaded.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith(pay.getString(R.string.activity_newspager_error_pay)));
        assertTrue(!"http://m.newsapp.example/paid".equals(shadowOf(payWeb).getLastLoadedUrl()));
    }

    @Test
    public void settingsSwitchPushClearTheCacheCheckTheVersionAndOpenTheirPages() throws Exception {
        // A 4096-byte file in the external cache makes the shown cache size non-zero before
        // clearing.
        java.io.File cached = new java.io.File(com.tallario.common.AppConstants.externalCacheDir, "page.html");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        // The settings page is the me tab's right action-bar control.
        SettingActivity settings = open(SettingActivity.class, R.id.ll_actionbar_right);
        assertTrue(texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.activity_setting_actionbar_title)));

        com.umeng.message.PushAgent push = com.umeng.message.PushAgent.getInstance(app);
        View pushSwitch = settings.findViewById(R.id.switch_activity_setting_push);
        // Each click flips both the push agent and the app's article-push flag; the first turns
        // both off and the second turns both back on.
        pushSwitch.performClick();
        waitFor(() -> !push.isEnabled());
        assertTrue(!push.isEnabled() && !app.isArticlePushEnabled());
        pushSwitch.performClick();
        waitFor(() -> push.isEnabled());
        assertTrue(push.isEnabled() && app.isArticlePushEnabled());

        TextView size = settings.findViewById(R.id.tv_acitivity_setting_clear_cache);
        waitFor(() -> size.length() > 0);
        // The size text uses the "0.00M" form, and a cleared cache must read exactly that.
        assertTrue(!size.getText().toString().equals("0.00M"));
        settings.findViewById(R.id.rl_activity_setting_clear).performClick();
        waitFor(() -> size.getText().toString().equals("0.00M"));
        assertEquals(settings.getString(R.string.activity_good_delete), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!cached.exists());

        settings.findViewById(R.id.rl_activity_setting_chekc_version).performClick();
        // The version check must end in the str_version_new toast.
        waitFor(() -> settings.getString(R.string.str_version_new).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.str_version_new), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.rl_activity_setting_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) aboutPage.findViewById(R.id.tv_activity_about_ver)).getText().toString().startsWith("version:"));

        settings.findViewById(R.id.rl_activity_setting_copyright).performClick();
        Intent copyright = shadowOf(settings).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, copyright).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.weview)).getView();
        assertEquals("http://corp.newsdaily.example/app/bq", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theChosenListStyleIsKeptAndTheHomesListsFollowIt() throws Exception {
        // Style 0, a zero sessionCounter and a null initInfo make this MainActivity start from a
        // known state and fetch its init info.
        app.setArticleStyle(0);
        com.tallario.common.AppConstants.sessionCounter = 0;
        MainActivity.initInfo = null;
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> channelOf(fragmentOf(home.get(), DiscoveryFragment.class)) != null
                && channelOf(fragmentOf(home.get(), DiscoveryFragment.class)).getDataCount() > 0);
        DiscoveryMainFragmentNew channel = channelOf(fragmentOf(home.get(), DiscoveryFragment.class));
        // Style 0 puts thinDivider as the list's first decoration; choosing the second style
        // (value 1) must switch it to thickDivider.
        assertEquals(BaseRecyclerviewFragment.thinDivider, channel.recyclerView.getItemDecorationAt(0));

        MindFragmentNew mind = mindTab(home.get());
        mind.getView().findViewById(R.id.ll_style).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        StyleActivity style = Robolectric.buildActivity(StyleActivity.class, open).setup().get();
        // The home is paused while StyleActivity is in front, as it would be on a device, so
        // resume can pick up the new style.
        home.pause();
        style.findViewById(R.id.iv_style2).performClick();
        assertEquals(1, app.getArticleStyle());
        // A fresh StyleActivity showing shuanglie_on on iv_style2 proves the choice was stored,
        // not just held by the first instance.
        android.widget.ImageView kept = Robolectric.buildActivity(StyleActivity.class).setup().get().findViewById(R.id.iv_style2);
        assertEquals(R.drawable.shuanglie_on, shadowOf(kept.getDrawable()).getCreatedFromResId());

        home.resume();
        // Idling runs the main-looper work queued by resume before the decoration is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(BaseRecyclerviewFragment.thickDivider, channel.recyclerView.getItemDecorationAt(0));
    }

    @Test
    public void feedbackTextReachesTheServerAndEmptyTextIsCaught() throws Exception {
        WebActivity form = open(WebActivity.class, R.id.ll_feekback);
        // The me tab's feedback row only opens a WebActivity with a form address in its "url"
        // extra.
        assertEquals("http://www.mikecrm.com/mGty3g", form.getIntent().getStringExtra("url"));

        // the feedback page itself is the settings' feedback row
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_activity_setting_feedback).performClick();
        CommentsFeedbackActivity page = Robolectric.buildActivity(CommentsFeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText text = page.findViewById(R.id.et_activity_comments_feedback_submit);
        // Submitting empty text must toast str_feedback_null. The count is taken afterwards, so
        // the next check sees exactly one new entry.
        text.setText("");
        page.findViewById(R.id.ll_actionbar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.str_feedback_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        int before = StubServer.store.feedbacks().size();

        text.setText("字体能再大一点吗");
        page.findViewById(R.id.ll_actionbar_right).performClick();
        // A successful submit finishes the page, and the stored entry carries the typed content
        // and this device's id.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        List<org.json.JSONObject> sent = StubServer.store.feedbacks();
        assertEquals(before + 1, sent.size());
        assertEquals("字体能再大一点吗", sent.get(before).getString("content"));
        assertEquals(DeviceIdProvider.getDeviceId(app), sent.get(before).getString("deviceid"));
    }

    @Test
    public void theTipOffAndLiveEntriesOpenTheirScreens() throws Exception {
        login("10001");
        // Both permissions are granted, so the live row starts LivePublisherActivity without a
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        MindFragmentNew mind = mindTab();
        MainActivity main = (MainActivity) mind.getActivity();
        mind.getView().findViewById(R.id.ll_baoliao).performClick();
        // The tip-off row shows the in-activity popup_source view instead of starting a page; its
        // tv_have_source then starts BaoLiaoActivity.
        assertEquals(View.VISIBLE, main.findViewById(R.id.popup_source).getVisibility());
        main.findViewById(R.id.tv_have_source).performClick();
        assertEquals(com.tallario._activity.BaoLiaoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View live = mind.getView().findViewById(R.id.ll_zhibo);
        assertTrue(live.isShown());
        live.performClick();
        assertEquals(com.tallario._activity.LivePublisherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theThinkTankTabsMeButtonOpensTheMePageWhoseRowsOpenTheSamePages() throws Exception {
        login("10001");
        MainActivity.initInfo = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tabs are used only after init info arrives; idling then completes the tab switch so
        // ZhiKuFragment has a view.
        waitFor(() -> MainActivity.initInfo != null);
        main.findViewById(R.id.main_zhiku).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragmentOf(main, ZhiKuFragment.class).getView().findViewById(R.id.ll_actionbar_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(com.tallario._activity.MindActivity.class.getName(), open.getComponent().getClassName());

        com.tallario._activity.MindActivity me = Robolectric.buildActivity(com.tallario._activity.MindActivity.class, open).setup().get();
        fragmentOf(me, MindFragmentNew.class).getView().findViewById(R.id.ll_fav).performClick();
        assertEquals(FavOrHisOrActActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        // In MindActivity the action bar's right control opens the settings page.
        me.findViewById(R.id.ll_actionbar_right).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestWhoOpensFavouritesOrHistoryIsSentToLogin() throws Exception {
        // After logout, each pass builds a new MainActivity and checks that one guarded row sends
        // the guest to LoginActivity.
        app.logout();
        for (int row : new int[]{R.id.ll_fav, R.id.ll_his}) {
            MindFragmentNew mind = mindTab();
            mind.getView().findViewById(row).performClick();
            Intent next = shadowOf(mind.getActivity()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    // ---- helpers ----

    private String login(String uid) {
        // The store issues a token for the uid, and it is saved with the uid as the signed-in user
        // before any activity is built.
        String token = StubServer.store.meTabLogin(uid);
        app.saveUserTokenAndUid(token, uid);
        app.setUserName("reader");
        return token;
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // Only packageName is filled, which is enough for the package manager to report the
        // package as installed.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Unlike HomeTabTest.texts, isShown also requires every ancestor to be visible, and empty
        // texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static String post(String ma, String body) throws Exception {
        // The port comes from the stub.http.port system property, defaulting to 80, and ma selects
        // the server's action via the m parameter.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + Integer.getInteger("stub.http.port", 80) + "/friends.php?m=" + ma).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Any status other than 200 fails the test before the body is read; an empty body would
        // make next() throw NoSuchElementException.
        assertEquals(200, c.getResponseCode());
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static String title(String docid) throws Exception {
        // The seed is re-read on every call; an unknown docid gives null.
        org.json.JSONArray docs = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/seed.json")), "UTF-8")).getJSONArray("docs");
        for (int i = 0; i < docs.length(); i++) if (docs.getJSONObject(i).getString("docid").equals(docid)) return docs.getJSONObject(i).getString("title");
        return null;
    }

    /** The "me" tab of the home, shown. */
    static MindFragmentNew mindTab() throws Exception {
        // initInfo is cleared before the build, so the wait inside mindTab(main) waits for this
        // activity's init rather than a leftover one.
        MainActivity.initInfo = null;
        return mindTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MindFragmentNew mindTab(MainActivity main) throws Exception {
        waitFor(() -> MainActivity.initInfo != null);
        main.findViewById(R.id.main_mind).performClick();
        // Idling completes the tab switch; only a MindFragmentNew that already has a view is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MindFragmentNew && f.getView() != null) return (MindFragmentNew) f;
        }
        throw new AssertionError("no me tab");
    }

    /** Taps the row of the "me" tab and builds the page it starts. */
    static <T extends Activity> T open(Class<T> type, int row) throws Exception {
        MindFragmentNew mind = mindTab();
        mind.getView().findViewById(row).performClick();
        Intent next = shadowOf(mind.getActivity()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The page is built with setup(), so it is resumed and its first requests have been sent
        // when it is returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The home's channel page on screen. */
    static DiscoveryMainFragmentNew channelOf(DiscoveryFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // As in HomeTabTest, only the channel fragment with its user-visible hint set counts,
            // and null means none yet.
            if (f instanceof DiscoveryMainFragmentNew && f.getUserVisibleHint()) return (DiscoveryMainFragmentNew) f;
        }
        return null;
    }

    static <T extends Fragment> T fragmentOf(FragmentActivity a, Class<T> type) {
        // Returns the first attached fragment of the given type, or null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static int firstRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A result of -1 means no child row has a title yet.
            if (list.getChildAt(i).findViewById(R.id.tv_title) != null) return list.getChildAdapterPosition(list.getChildAt(i));
        }
        return -1;
    }

    /** The titles of the list's rows on screen. */
    static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            // Only rows attached and shown count, so rows scrolled out of the RecyclerView are not
            // listed.
            if (t != null && list.getChildAt(i).isShown()) titles.add(t.getText().toString());
        }
        return titles;
    }

}
