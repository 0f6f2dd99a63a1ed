/*
 * Drives the app's account flows under Robolectric against StubServer: login, registration by SMS
 * code, forgotten and changed passwords, mobile change, avatar upload, logout and the startup
 * token check. Each test restarts the server in setup, opens MainActivity's "me" tab with meTab
 * and moves from screen to screen with open, which builds the activity that the previous screen
 * started. Server answers arrive off the main thread, so settle advances and polls the main looper
 * until a condition holds. Outcomes are read from the latest toast, the user state that
 * NanDuApplication stores, the me fragment's views and StubServer.store, so helpers reset
 * ShadowToast before each action they judge.
 */
package com.tallario._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.MindFragmentNew;
import com.tallario.common.AppConstants;
import com.tallario.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The account jobs, each opened from the "me" tab as the app opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The activities under test share this application object, and its stored token, uid and
     * profile fields are what most assertions read.
     */
    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Stopping before starting discards whatever the previous test changed in the server's
        // store.
        StubServer.stop(); // each test starts from the seed's accounts
        StubServer.start();
        // These flags go into the application and the preferences before any activity is built, so
        // a screen that reads them at startup already sees them.
        app.setWelcomeShown(true);
        app.setSelectSexShown(true);
        PreferenceUtils.putBoolean(app, "sp_key_first_run_permission", false);
    }

    /** Moves the main looper's clock on by millis, then runs it until done holds (20 s at most). */
    private static boolean settle(long millis, Callable<Boolean> done) throws Exception {
        // Advancing the clock by millis first runs the delayed posts due in that window. The loop
        // then checks done before each wait, so a condition that already holds returns true
        // without sleeping. Each round sleeps 100 ms of real time for network threads and then
        // idles the looper to run whatever they posted. After 20 s it returns false rather than
        // throwing, so callers either wrap it in assertTrue or ignore the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** The home with its "me" tab shown. */
    private MainActivity meTab() throws Exception {
        // This static is cleared so that the wait below sees this activity's init answer rather
        // than one left by an earlier test.
        MainActivity.initInfo = null;
        // setup() takes the activity through create, start and resume, so its views and startup
        // requests exist when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(settle(300, () -> MainActivity.initInfo != null));
        // an earlier init answer, which opens the default tab, may land after this one: tap until the me tab stays
        settle(0, () -> {
            // The test takes a shown ll_baoliao as the sign that the me tab is on screen. Until it
            // appears, each poll taps the tab again. The timeout result is ignored here, so a
            // failure shows up in the caller's later assertions.
            if (main.findViewById(R.id.ll_baoliao) != null && main.findViewById(R.id.ll_baoliao).isShown()) return true;
            main.findViewById(R.id.main_mind).performClick();
            return false;
        });
        return main;
    }

    private static MindFragmentNew me(MainActivity main) {
        // The tag follows the "android:switcher:<pager id>:<position>" form that
        // FragmentPagerAdapter gives its pages, so this is page 4 of main_vp. It returns null if
        // that page has not been created.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp + ":4");
        return (MindFragmentNew) f;
    }

    /** Builds the next screen the app started (asserting its class). */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes each intent it returns. Intents without a component are
        // skipped and lost, and the first explicit one is asserted and then built with its own
        // extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * If the id does not name an EditText, this throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * This returns null when no toast has been shown since the last ShadowToast.reset().
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private LoginActivity loginFromMeTab(MainActivity main) {
        main.findViewById(R.id.rl_isnotLogin).performClick();
        return open(main, LoginActivity.class);
    }

    private boolean login(LoginActivity login, String name, String password) throws Exception {
        type(login, R.id.et_activity_login_name, name);
        type(login, R.id.et_activity_login_password, password);
        // The reset makes the wait below see only the toast this click produces. A successful
        // login also shows a toast, so callers check isFinishing to tell success from refusal.
        ShadowToast.reset();
        login.findViewById(R.id.btn_activity_login_login).performClick();
        // The result is true once the screen finishes or any toast appears, and false only after
        // settle's 20 s timeout.
        return settle(0, () -> login.isFinishing() || toast() != null);
    }

    @Test
    public void loginFromTheMeTabKeepsTheUserAndShowsIt() throws Exception {
        MainActivity main = meTab();
        // Before login, the me tab shows the signed-out block.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_isnotLogin).getVisibility());
        LoginActivity login = loginFromMeTab(main);
        assertTrue(login(login, "13800138000", "abc12345"));
        assertTrue(login.isFinishing());
        assertEquals("登录成功", toast());
        assertTrue(app.isLoggedIn());
        // The uid and name come from the seed account that this mobile and password match.
        assertEquals("10001", app.getUserUid());
        assertEquals("南风读者", app.getUserName());
        // Idling runs what the login posted back to the me fragment, so its signed-in block is up
        // to date.
        shadowOf(Looper.getMainLooper()).idle();
        View me = me(main).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_isLogin).getVisibility());
        assertEquals("南风读者", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        // the drawer's follow section now lists the user's follows
        ViewGroup sections = main.findViewById(R.id.nav_menu);
        ListView entries = main.findViewById(R.id.nav_listview);
        // The follows load asynchronously, so each poll taps the first drawer section again until
        // the list is visible with exactly two entries.
        assertTrue(settle(0, () -> {
            sections.getChildAt(0).performClick();
            return entries.getVisibility() == View.VISIBLE && entries.getAdapter() != null && entries.getAdapter().getCount() == 2;
        }));
        // getView with a null convertView inflates a fresh row for position 1, so this reads the
        // second follow's label.
        assertEquals("科技前沿", ((TextView) entries.getAdapter().getView(1, null, entries)).getText().toString());
    }

    /** Types the mobile, taps send and, once the answer is in, types the code the stand-in sent to it. */
    private static void smsCode(Activity a, int mobileField, int send, int codeField, String mobile) throws Exception {
        type(a, mobileField, mobile);
        ShadowToast.reset();
        a.findViewById(send).performClick();
        assertTrue(settle(0, () -> toast() != null));
        assertEquals("验证码已发送", toast());
        // The code is read from the server's store for this mobile, so the test follows whatever
        // code the server generated.
        type(a, codeField, StubServer.store.smsCode(mobile));
    }

    @Test
    public void registerFromTheMeTabSendsAndChecksTheSmsCodeThenTheNewAccountLogsIn() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.tv_register_new_user).performClick();
        RegisterActivityA a = open(main, RegisterActivityA.class);
        smsCode(a, R.id.et_activity_register_mobile_or_email, R.id.tv_activity_register_send, R.id.et_activity_register_activate, "13700137001");
        a.findViewById(R.id.btn_activity_register_finish).performClick();
        // The wait ends once any activity is started. open then checks that it is
        // RegisterActivityB.
        assertTrue(settle(0, () -> shadowOf(a).peekNextStartedActivity() != null));
        RegisterActivityB b = open(a, RegisterActivityB.class);
        type(b, R.id.et_activity_register_username, "新读者");
        type(b, R.id.et_activity_register_password, "secret77");
        b.findViewById(R.id.btn_activity_register_finish).performClick();
        assertTrue(settle(0, b::isFinishing));
        // The test expects this result code from RegisterActivityB once registration succeeds.
        assertEquals(1000, shadowOf(b).getResultCode());
        assertEquals("新读者", app.getUserName());
        assertTrue(app.isLoggedIn());

        // After logging out, a LoginActivity built directly, without the me tab, checks that the
        // new account's password is held by the server and not only by the app.
        app.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login(login, "13700137001", "secret77"));
        assertTrue(login.isFinishing());
        assertEquals("新读者", app.getUserName());
    }

    /** Logs the seed user in through the login screen, then opens the profile from the "me" tab. */
    private UserInfoActivity profile(MainActivity main, String name, String password) throws Exception {
        assertTrue(login(loginFromMeTab(main), name, password));
        // The me fragment must show its signed-in row before that row can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        me(main).getView().findViewById(R.id.rl_isLogin).performClick();
        return open(main, UserInfoActivity.class);
    }

    @Test
    public void forgotPasswordFromLoginSetsANewPasswordByTheSmsCode() throws Exception {
        MainActivity main = meTab();
        LoginActivity login = loginFromMeTab(main);
        // The action bar's right control on the login screen leads to ForgotPasswordActivity.
        login.findViewById(R.id.ll_actionbar_right).performClick();
        ForgotPasswordActivity forgot = open(login, ForgotPasswordActivity.class);
        smsCode(forgot, R.id.et_activity_forgot_password_mobile_or_email, R.id.tv_activity_forgot_password_send,
                R.id.et_activity_forgot_password_activate, "13900139000");
        type(forgot, R.id.et_activity_forgot_password_password, "dawn2025");
        type(forgot, R.id.et_activity_forgot_password_password_again, "dawn2025");
        forgot.findViewById(R.id.btn_activity_forgot_password_finish).performClick();
        assertTrue(settle(0, forgot::isFinishing));

        // The same login screen is reused after the reset finishes. The old password is refused
        // with an error toast and the screen stays open.
        assertTrue(login(login, "13900139000", "night2024"));
        assertFalse(login.isFinishing());
        assertEquals("用户名或密码错误", toast());
        assertTrue(login(login, "13900139000", "dawn2025"));
        assertTrue(login.isFinishing());
        // This name belongs to the seed account that has this mobile.
        assertEquals("夜读人", app.getUserName());
    }

    @Test
    public void resetPasswordFromTheProfileLogsOutAndOnlyTheNewPasswordLogsIn() throws Exception {
        MainActivity main = meTab();
        UserInfoActivity profile = profile(main, "reader@mail.example", "abc12345");
        profile.findViewById(R.id.rl_changPwd).performClick();
        ResetPasswordActivity reset = open(profile, ResetPasswordActivity.class);
        type(reset, R.id.et_activity_reset_pass_old, "abc12345");
        type(reset, R.id.et_activity_reset_pass_password, "newpass88");
        type(reset, R.id.et_activity_reset_pass_confirm, "newpass88");
        reset.findViewById(R.id.btn_activity_reset_pass_modify).performClick();
        assertTrue(settle(0, reset::isFinishing));
        assertFalse(app.isLoggedIn());
        // Robolectric does not pass results between activities by itself, so the reset screen's
        // result code is handed to the profile with the intent the profile started for result. In
        // response, the profile finishes and starts LoginActivity.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, shadowOf(reset).getResultCode(), null);
        assertTrue(profile.isFinishing());
        LoginActivity again = open(profile, LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // After the password reset logs the user out, the me tab returns to its signed-out block.
        assertEquals(View.VISIBLE, me(main).getView().findViewById(R.id.rl_isnotLogin).getVisibility());
        // The first attempt uses the old password and must leave the screen open. The second uses
        // the new one and must finish it.
        assertTrue(login(again, "reader@mail.example", "abc12345"));
        assertFalse(again.isFinishing());
        assertTrue(login(again, "reader@mail.example", "newpass88"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void changeMobileFromTheProfileBindsTheNewNumberThatThenLogsIn() throws Exception {
        MainActivity main = meTab();
        UserInfoActivity profile = profile(main, "13800138000", "abc12345");
        profile.findViewById(R.id.rl_changePhoneNumber).performClick();
        ChgMobileActivity change = open(profile, ChgMobileActivity.class);
        smsCode(change, R.id.et_activity_chg_mobile_or_email, R.id.tv_activity_chg_mobile_send, R.id.et_activity_chg_mobile_activate, "13600136000");
        change.findViewById(R.id.btn_activity_chg_mobile_finish).performClick();
        assertTrue(settle(0, change::isFinishing));
        assertEquals("13600136000", app.getUserMobile());
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, shadowOf(change).getResultCode(), null);
        // The profile shows the first three and last four digits with the middle four masked, so
        // 13600136000 becomes 136****6000.
        assertEquals("136****6000", ((TextView) profile.findViewById(R.id.tv_phoneNumber)).getText().toString());

        app.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After the change, the old mobile no longer logs in and the new mobile does, with the
        // unchanged password.
        assertTrue(login(login, "13800138000", "abc12345"));
        assertFalse(login.isFinishing());
        assertTrue(login(login, "13600136000", "abc12345"));
        assertTrue(login.isFinishing());
    }

    /** Answers the picture screen the profile started (camera or gallery), then its crop screen, and waits for the upload. */
    private String avatarFrom(UserInfoActivity profile, int option, Intent result) throws Exception {
        // The avatar before the change is kept so that the wait at the end can tell when a new
        // upload has been stored. On the second call, this is the camera's avatar.
        String before = app.getUserAvatar();
        while (shadowOf(profile).getNextStartedActivityForResult() != null) continue; // the record is shared by all screens
        profile.findViewById(R.id.iv_head).performClick();
        // The caller picks the dialog item: 0 for the camera and 1 for the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Only an intent that names an EXTRA_OUTPUT Uri is answered by writing a 300x200 PNG
        // there, as a camera would. The gallery path passes its picture in result instead.
        Uri output = picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            OutputStream out = app.getContentResolver().openOutputStream(output);
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, result);
        // The crop intent is started after the picker's result is handled, which may be
        // asynchronous, so the test waits for it.
        assertTrue(settle(0, () -> shadowOf(profile).peekNextStartedActivityForResult() != null));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries an empty intent, so the app has to find the cropped picture
        // without reading anything from this result.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is done once the stored avatar URL differs from the one read at the start.
        assertTrue(settle(0, () -> !app.getUserAvatar().equals(before)));
        return app.getUserAvatar();
    }

    @Test
    public void profileShowsTheUserAndUploadsAnAvatarFromTheCameraOrTheGallery() throws Exception {
        MainActivity main = meTab();
        UserInfoActivity profile = profile(main, "13900139000", "night2024");
        assertEquals("夜读人", ((TextView) profile.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("139****9000", ((TextView) profile.findViewById(R.id.tv_phoneNumber)).getText().toString());
        // Granting both permissions up front lets both the camera item and the gallery item go
        // ahead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a device's storage stays where the app's folders were first set (and FileProvider reads it once);
        // Robolectric gives each test its own
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.cameraDir).getParentFile().getParentFile().toPath());
        // sCache is FileProvider's private static cache of path roots. Clearing it makes the next
        // lookup resolve against the storage directory set just above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        String fromCamera = avatarFrom(profile, 0, null);
        assertEquals("头像修改成功", toast());
        // The gallery picture is a 400x300 PNG written to the app's external files directory and
        // handed over as a file Uri.
        File picture = new File(app.getExternalFilesDir(null), "gallery.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String fromGallery = avatarFrom(profile, 1, new Intent().setData(Uri.fromFile(picture)));
        for (String avatar : new String[]{fromCamera, fromGallery}) {
            // The path of each avatar URL is looked up in the server's store. The bytes must exist
            // and decode as a bitmap, so both uploads carried real images.
            byte[] served = StubServer.store.avatar(Uri.parse(avatar).getPath());
            assertNotNull(avatar, served);
            assertNotNull(BitmapFactory.decodeByteArray(served, 0, served.length));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, me(main).getView().findViewById(R.id.rl_isLogin).getVisibility());
    }

    @Test
    public void logoutFromTheProfileShowsLoginAgainAndAFavouritesTapThenAsksForLogin() throws Exception {
        MainActivity main = meTab();
        UserInfoActivity profile = profile(main, "13800138000", "abc12345");
        profile.findViewById(R.id.btn_logout).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(app.isLoggedIn());
        // After logout the stored token is an empty string.
        assertEquals("", app.getUserToken());
        shadowOf(Looper.getMainLooper()).idle();
        View me = me(main).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_isnotLogin).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.rl_isLogin).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) continue;
        me.findViewById(R.id.ll_fav).performClick();
        // When no one is logged in, the favourites entry leads to LoginActivity, and open asserts
        // that.
        open(main, LoginActivity.class);
    }

    /** Empty fields are caught before any request; the sign-in stand-ins report their errors as the screen handles them. */
    @Test
    public void loginCatchesEmptyFieldsAndThirdPartySignInReportsItsError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds name, password and expected toast. In the second row the password is a
        // single space and the test expects the missing-password toast.
        String[][] cases = {{"", "abc12345", "请输入手机号码"}, {"13800138000", " ", "请输入密码"}};
        for (String[] c : cases) {
            type(login, R.id.et_activity_login_name, c[0]);
            type(login, R.id.et_activity_login_password, c[1]);
            login.findViewById(R.id.btn_activity_login_login).performClick();
            assertEquals(c[2], toast());
            // ShadowDialog.getLatestDialog() stays null through both cases.
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        int[] buttons = {R.id.activity_login_qq, R.id.activity_login_weibo, R.id.activity_login_weixin};
        // errors[i] is the toast expected after tapping buttons[i]. The two arrays must stay the
        // same length and in the same order.
        String[] errors = {"登录失败", "登录失败", "您尚未安装微信"};
        for (int i = 0; i < buttons.length; i++) {
            ShadowToast.reset();
            login.findViewById(buttons[i]).performClick();
            // Idling runs whatever the sign-in button posted before its toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(errors[i], toast());
        }
        assertFalse(app.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerRefusesAWrongSmsCode() throws Exception {
        RegisterActivityA a = Robolectric.buildActivity(RegisterActivityA.class).setup().get();
        smsCode(a, R.id.et_activity_register_mobile_or_email, R.id.tv_activity_register_send, R.id.et_activity_register_activate, "13700137002");
        String code = StubServer.store.smsCode("13700137002");
        // Whatever code the server sent, this always types a different one: 111111 if the real
        // code is 000000, and 000000 otherwise.
        type(a, R.id.et_activity_register_activate, code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        a.findViewById(R.id.btn_activity_register_finish).performClick();
        assertTrue(settle(0, () -> toast() != null));
        assertEquals("验证码错误", toast());
        // A refused code must not open the next registration screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aTokenTheServerDidNotIssueIsDroppedAtTheStart() throws Exception {
        // The token and uid are stored directly, without any login, so the server never issued
        // this token and the startup check must drop it.
        app.saveUserTokenAndUid("not-issued", "10001");
        app.saveUserInfo("南风读者", "13800138000", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The 300 ms clock advance starts the startup requests, and the wait ends when the app
        // reports the user as logged out.
        assertTrue(settle(300, () -> !app.isLoggedIn()));
        main.findViewById(R.id.main_mind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, me(main).getView().findViewById(R.id.rl_isnotLogin).getVisibility());
    }
}
