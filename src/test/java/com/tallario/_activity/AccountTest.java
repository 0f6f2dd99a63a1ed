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
import android.widget.EditText;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.MindFragmentNew;
import com.tallario.utils.PreferenceUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The account jobs, each opened from the "me" tab as the app opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final NanDuApplication app = (NanDuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
        app.setWelcomeShown(true);
        app.setSelectSexShown(true);
        PreferenceUtils.putBoolean(app, "sp_key_first_run_permission", false);
    }

    /** Moves the main looper's clock on by millis, then runs it until done holds (20 s at most). */
    private static boolean settle(long millis, Callable<Boolean> done) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** The home with its "me" tab shown. */
    private MainActivity meTab() throws Exception {
        MainActivity.initInfo = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue(settle(300, () -> MainActivity.initInfo != null));
        main.findViewById(R.id.main_mind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MindFragmentNew me(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp + ":4");
        return (MindFragmentNew) f;
    }

    /** Builds the screen the activity started last (asserting its class). */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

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
        ShadowToast.reset();
        login.findViewById(R.id.btn_activity_login_login).performClick();
        return settle(0, () -> login.isFinishing() || toast() != null);
    }

    @Test
    public void loginFromTheMeTabKeepsTheUserAndShowsIt() throws Exception {
        MainActivity main = meTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_isnotLogin).getVisibility());
        LoginActivity login = loginFromMeTab(main);
        assertTrue(login(login, "13800138000", "abc12345"));
        assertTrue(login.isFinishing());
        assertEquals("登录成功", toast());
        assertTrue(app.isLoggedIn());
        assertEquals("10001", app.getUserUid());
        assertEquals("南风读者", app.getUserName());
        shadowOf(Looper.getMainLooper()).idle();
        View me = me(main).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_isLogin).getVisibility());
        assertEquals("南风读者", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
    }

    /** Types the mobile, taps send and then types the code the stand-in sent to it. */
    private static void smsCode(Activity a, int mobileField, int send, int codeField, String mobile) throws Exception {
        type(a, mobileField, mobile);
        a.findViewById(send).performClick();
        assertTrue(settle(0, () -> StubServer.store.smsCode(mobile) != null));
        type(a, codeField, StubServer.store.smsCode(mobile));
    }

    @Test
    public void registerFromTheMeTabSendsAndChecksTheSmsCodeThenTheNewAccountLogsIn() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.tv_register_new_user).performClick();
        RegisterActivityA a = open(main, RegisterActivityA.class);
        smsCode(a, R.id.et_activity_register_mobile_or_email, R.id.tv_activity_register_send, R.id.et_activity_register_activate, "13700137001");
        a.findViewById(R.id.btn_activity_register_finish).performClick();
        assertTrue(settle(0, () -> shadowOf(a).peekNextStartedActivity() != null));
        RegisterActivityB b = open(a, RegisterActivityB.class);
        type(b, R.id.et_activity_register_username, "新读者");
        type(b, R.id.et_activity_register_password, "secret77");
        b.findViewById(R.id.btn_activity_register_finish).performClick();
        assertTrue(settle(0, b::isFinishing));
        assertEquals(1000, shadowOf(b).getResultCode());
        assertEquals("新读者", app.getUserName());
        assertTrue(app.isLoggedIn());

        app.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login(login, "13700137001", "secret77"));
        assertTrue(login.isFinishing());
        assertEquals("新读者", app.getUserName());
    }
}
