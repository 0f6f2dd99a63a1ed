/*
 * Drives the QR scanner by generating a code and feeding it to the camera manager as a frame, then
 * follows whichever screen the scanner starts. A login code leads to a confirm web page whose
 * action link confirms the web session. Scanning while logged out leads to a please-log-in screen
 * that continues once a login event is posted. Plain links open the web screen, text that is not a
 * code shows an error toast, and a sign-in code succeeds once and reports a repeat on the second
 * scan. logIn saves the token and uid to preferences and must run before scanning in the logged-in
 * cases. openScanner, scan and showCode are shared by all tests.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tallario.R;
import com.tallario.event.LoginEvent;
import com.tallario.utils.PreferenceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** QR scan: a code in front of the camera is decoded and the server's answer opens the screen the code decides. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Before
    public void setUp() throws Exception {
        // Gives every MediaPlayer source a 180000 ms duration and no preparation delay, so any
        // playback the scanner starts prepares at once under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        StubServer.start();
    }

    @Test
    public void loginCodeFromTheHomeLogsTheWebSessionIn() throws Exception {
        logIn("南风读者", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home bar's right control drops the scan menu down
        com.tallario._video.VideoListTest.homeTab(main).getView().findViewById(R.id.ll_actionbar_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_zxing).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(ZxingActivity.class.getName(), scanner.getComponent().getClassName());

        // Scanning a login code sends the logged-in user to the server under token w7k2 before the
        // confirm screen opens, as the store check below shows.
        Intent next = scan(Robolectric.buildActivity(ZxingActivity.class, scanner).setup().get(), "https://app.newsapp.example/qr/login/w7k2");
        assertEquals(MoneyOrRewardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MoneyOrRewardActivity.TITLE_TYPE_LOGIN, next.getIntExtra("titleType", 0));
        assertEquals("https://app.newsapp.example/qr/login/w7k2", next.getStringExtra("zxing"));
        // 10001 is the uid the login returned, so this proves the scan was sent with the saved
        // token.
        assertEquals("10001", StubServer.store.qrLoginUser("w7k2"));

        // the confirm page's login action confirms the web login and closes the page
        MoneyOrRewardActivity confirm = Robolectric.buildActivity(MoneyOrRewardActivity.class, next).setup().get();
        WebView web = ArticleTest.web(confirm);
        // Reads the confirm page's HTML straight from the URL the web view loaded, because
        // Robolectric's WebView renders nothing that could be tapped.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        java.util.regex.Matcher login = java.util.regex.Pattern.compile("href=\"(action:login)\"").matcher(page);
        assertTrue(login.find());
        // Passes the action:login href to the app's WebViewClient as a tap would. A true result
        // means the app handled the link itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, login.group(1)));
        waitFor(confirm::isFinishing);
        assertTrue(confirm.isFinishing());
        // The server records the confirmation under the same uid, tying the confirm step to the
        // user who scanned.
        assertEquals("10001", StubServer.store.qrLoginConfirmed("w7k2"));
    }

    @Test
    public void loggedOutScanAsksForLoginThenLogsTheWebSessionIn() throws Exception {
        // logIn is not called here, so the scan runs with no saved token and the failed screen
        // opens instead of the confirm page.
        Intent failed = scan(openScanner(), "https://app.newsapp.example/qr/login/k4m8");
        assertEquals(SignSucessOrLoginFailedActivity.class.getName(), failed.getComponent().getClassName());
        SignSucessOrLoginFailedActivity confirm = Robolectric.buildActivity(SignSucessOrLoginFailedActivity.class, failed).setup().get();
        assertEquals("请先登录", ((TextView) confirm.findViewById(R.id.tv_activity_sign_sucess_title)).getText().toString());
        assertEquals("扫描失败，请重新扫描二维码", ((TextView) confirm.findViewById(R.id.tv_activity_sign_sucess_message)).getText().toString());
        confirm.findViewById(R.id.tv_sign_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        logIn("南风读者", "abc12345");
        // The event is posted by hand in place of the login screen, which this test never builds.
        // The failed screen reacts by going on to the confirm page.
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_SUCCESS)); // what the login screen sends
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MoneyOrRewardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", StubServer.store.qrLoginUser("k4m8"));
    }

    @Test
    public void linksOpenTheWebPageAndOtherCodesShowTheError() throws Exception {
        Intent web = scan(openScanner(), "http://m.newsapp.example/act/summer");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.newsapp.example/act/summer", web.getStringExtra("url"));

        ZxingActivity scanner = openScanner();
        // Text that is not one of the app's codes is still decoded from the frame but rejected
        // afterwards, so the gson_error toast appears.
        showCode("一张不是本应用的二维码");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(scanner.getString(R.string.gson_error), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also removes from the queue, so null proves that the error path
        // started no screen.
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void signInCodeSignsInOnce() throws Exception {
        logIn("南风读者", "abc12345");
        // Scans the same code twice. The first scan reports success and the second reports that
        // the code was already used, so the server keeps sign-in state between the two scans.
        for (String message : new String[]{"签到二维码扫描成功", "该二维码已经签到过"}) {
            Intent result = scan(openScanner(), "https://app.newsapp.example/qr/act/meet8");
            assertEquals(SignSucessOrLoginFailedActivity.RESULT_TYPE_ACT, result.getIntExtra("type", 0));
            SignSucessOrLoginFailedActivity shown = Robolectric.buildActivity(SignSucessOrLoginFailedActivity.class, result).setup().get();
            assertEquals(message, ((TextView) shown.findViewById(R.id.tv_activity_sign_sucess_message)).getText().toString());
        }
    }

    /**
     * A fresh scanner is built for every scan, because each scan consumes the intent that scanner
     * started.
     */
    private static ZxingActivity openScanner() {
        return Robolectric.buildActivity(ZxingActivity.class).setup().get();
    }

    /** Shows the code to the scanner's camera and returns the screen it opens. */
    private static Intent scan(Activity scanner, String text) throws Exception {
        showCode(text);
        // Decoding happens asynchronously, so the test polls with peek, which leaves the intent
        // queued for the getNext call that follows.
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertNotNull("no screen opened for " + text, next);
        return next;
    }

    /** A QR code made with zxing, as the Y plane of a camera frame. */
    private static void showCode(String text) throws Exception {
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<>();
        // The UTF-8 hint keeps non-ASCII text, such as the error case's string, intact when
        // encoded.
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        // The code is rendered at 240 by 240 to match the frame size handed to the camera manager
        // below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints);
        // One YUV 4:2:0 frame: 240*240 luma bytes plus half as many chroma bytes, 240*240*3/2 =
        // 86400. Only the luma part is filled and the chroma bytes stay zero.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            // Dark modules become 0 and light ones 255, written row by row at index y*240+x.
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = code.get(x, y) ? 0 : (byte) 255;
        }
        CameraManager.get().showFrame(frame, 240, 240);
    }

    /** Logs in at the stand-in server and keeps the token as the app's login screen does. */
    static void logIn(String name, String passwd) throws Exception {
        // Posts a form to the login endpoint the same way the app does, so the server issues a
        // real token for the tests that follow.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.newsapp.example/api/home/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Only the name is URL-encoded; the password goes into the body as it is, so it must
            // not contain characters that need escaping.
            out.write(("username=" + java.net.URLEncoder.encode(name, "UTF-8") + "&passwd=" + passwd).getBytes("UTF-8"));
        }
        // The token object sits under data.token in the reply, and its token and uid fields are
        // stored as the logged-in user below.
        JSONObject token = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getJSONObject("token");
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "sp_key_user_token", token.getString("token"));
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "sp_key_user_uid", token.getString("uid"));
    }

}
