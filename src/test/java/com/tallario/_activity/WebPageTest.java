/*
 * Drives the app's in-page browser under Robolectric. Each test builds the web activity from an
 * intent, reads the URL its WebView last loaded through the shadow, and then works one part of the
 * page: the action bar's right-hand slot, the chrome client's title callback, or the view client's
 * URL override. It then checks the menu, share dialog, page finish or warning dialog that follows.
 * The helpers app, next, web and waitFor come from ArticleTest.
 */
package com.tallario._activity;

import static com.tallario._activity.ArticleTest.app;
import static com.tallario._activity.ArticleTest.next;
import static com.tallario._activity.ArticleTest.waitFor;
import static com.tallario._activity.ArticleTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tallario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The in-app web page: from the settings' links and the splash ad, its share menu, and a payment link that the Alipay stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Runs before each test, so the stub server is up before any activity is built.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void settingsCopyrightLinkOpensThePageWithoutMenu() throws Exception {
        // setup() drives the settings screen through create, start and resume, so its click
        // listeners are wired before the row is clicked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_activity_setting_copyright).performClick();
        // Robolectric does not launch a started activity by itself, so the intent the click
        // produced is taken here and built into a real WebActivity below.
        Intent open = next(settings);
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals("http://corp.newsdaily.example/app/bq", shadowOf(web(page)).getLastLoadedUrl());
        // For this link the right-hand action-bar slot must be GONE, not merely invisible.
        assertEquals(View.GONE, page.findViewById(R.id.ll_actionbar_right).getVisibility());
    }

    @Test
    public void splashAdPageSharesFromItsMenu() throws Exception {
        // the splash ad's link, as the splash opens it
        Intent open = new Intent(app(), WebActivity.class).putExtra("url", "http://m.newsapp.example/act/summer").putExtra("menushare", 1);
        // With menushare set to 1, the share entry in the popup menu is expected to be visible
        // below.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView web = web(page);
        assertEquals("http://m.newsapp.example/act/summer", shadowOf(web).getLastLoadedUrl());
        // A title is delivered through the chrome client before the menu is opened, as a loaded
        // page would report one.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "夏日阅读季");
        page.findViewById(R.id.ll_actionbar_right).performClick();
        // The menu is a PopupWindow rather than part of the view tree, so it is fetched as the
        // application shadow's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View share = menu.getContentView().findViewById(R.id.tv_popup_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The share board is the most recent dialog, and only its first list entry is checked, by
        // its text.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        assertEquals("微信", board.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void alipayLinkIsAnsweredUnpaidAndThePageCloses() throws Exception {
        // menushare is 0 here; the link below is handled by the view client, so the menu plays no
        // part.
        Intent open = new Intent(app(), WebActivity.class).putExtra("url", "http://www.shop.example/order/1").putExtra("menushare", 0);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView web = web(page);
        // The link carries a sign and an appActionsuccess address, and the test expects the page
        // to load neither of them.
        String pay = "http://pay.shop.example/payment/alipay/pay?total_fee=9.90&trade_no=T1&orderno=O1&subject=report&body=report&sign=s"
                + "&appActionsuccess=http://www.shop.example/order/1/paid";
        // true means the view client took the link over instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        // The page may start finishing only after the override call returns, so waitFor polls for
        // it.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        // The last loaded URL is still the order page: neither the pay link nor the /paid address
        // was loaded.
        assertEquals("http://www.shop.example/order/1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void olderPagesAlipayLinkWithoutSignIsWarnedOfOnTheScreen() throws Exception {
        // This is the older WebActivity in com.tallario.activity, not the one in this package.
        Intent open = new Intent(app(), com.tallario.activity.WebActivity.class).putExtra("url", "http://www.shop.example/order/1");
        com.tallario.activity.WebActivity page = Robolectric.buildActivity(com.tallario.activity.WebActivity.class, open).setup().get();
        WebView web = web(page);
        // Unlike the previous test, this link has neither a sign nor an appActionsuccess
        // parameter.
        String pay = "http://pay.shop.example/payment/alipay/pay?total_fee=9.90&trade_no=T1&orderno=O1&subject=report&body=report";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        // The test waits until any dialog has appeared, then takes the latest one as the warning.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The message is compared exactly, including its uneven spacing around the separators.
        assertEquals("需要配置PARTNER | RSA_PRIVATE| SELLER", shadowOf(warning).getMessage().toString());
    }
}
