/*
 * Follows a push through the Umeng route under Robolectric. StubServer builds a push body for this
 * device and PushAgent delivers it. Any service the agent starts is run as MyPushIntentService, so
 * its notification can be read from the shadow NotificationManager. The tests then check where the
 * notification's tap intent leads, the counters kept in PreferenceUtils, the push-history tab, and
 * the settings switch that turns push off.
 */
package com.tallario.push;

import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.HistoryMainActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.SettingActivity;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.PreferenceUtils;
import com.umeng.message.PushAgent;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** A push from the server reaches the app through the Umeng stand-in: its notification, the article it opens, the push history and the switch. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The application, started again by startWithPushAllowed before each test.
     */
    Application app;

    @Before
    public void startWithPushAllowed() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The splash asks for the phone permission; with it the application sets up Umeng push on its next start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Runs the application's start again now that the permission is granted.
        app.onCreate();
    }

    /**
     * Asks StubServer for a push addressed to this device's id for the given docid, then delivers
     * it.
     */
    List<Notification> deliver(String docid) throws Exception {
        return deliverBody(StubServer.store.sendPush(DeviceIdProvider.getDeviceId(app), docid));
    }

    List<Notification> deliverBody(String body) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so the returned list holds only what this delivery showed.
        nm.cancelAll();
        PushAgent.getInstance(app).deliver(body);
        // Robolectric only records a started service, so the test creates MyPushIntentService
        // itself from that intent and runs onStartCommand; with no service started, nothing is
        // shown.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(MyPushIntentService.class, started).create().startCommand(0, 1);
        }
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void pushedArticleIsNotifiedOpensWithTheArticleAndIsInThePushHistory() throws Exception {
        // The notification's title is the pushed article's title, and sp_key_push_count rises to
        // 1.
        List<Notification> shown = deliver("1002");
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("前五月外贸进出口同比增长6.3%", shadowOf(n).getContentTitle().toString());
        assertEquals(1, PreferenceUtils.getInt(app, "sp_key_push_count"));

        // The tap PendingIntent can carry a stack of intents; the last one is the screen the tap
        // opens.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(NewsActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("docid"));
        assertTrue(open.getBooleanExtra("nc", false));
        // Building the article activity from the tap intent resets sp_key_push_count to 0.
        Robolectric.buildActivity(NewsActivityNew.class, open).setup();
        assertEquals(0, PreferenceUtils.getInt(app, "sp_key_push_count"));

        HistoryMainActivity history = Robolectric.buildActivity(HistoryMainActivity.class).setup().get();
        // The push tab fills after the history screen is set up, so its texts are waited on.
        waitFor(() -> rowTitles(history).contains("前五月外贸进出口同比增长6.3%"));
        assertTrue(rowTitles(history).contains("前五月外贸进出口同比增长6.3%"));
    }

    @Test
    public void messageOfAnUnknownTypeOpensTheHomeAndCountsAsAMessage() throws Exception {
        // A type with no article route still notifies, but opens MainActivity and is counted under
        // sp_key_pmsg_count instead of the push counter.
        List<Notification> shown = deliverBody("{\"extra\":{\"title\":\"直播预告\",\"summary\":\"今晚八点\",\"type\":\"live\"}}");
        assertEquals(1, shown.size());
        Intent[] tap = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        assertEquals(com.tallario._activity.MainActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        assertEquals(1, PreferenceUtils.getInt(app, "sp_key_pmsg_count"));
        assertEquals(0, PreferenceUtils.getInt(app, "sp_key_push_count"));
    }

    @Test
    public void withPushSwitchedOffInSettingsNoNotificationIsShown() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click turns push off through the agent; idling lets the switch's work finish before
        // isEnabled is read.
        settings.findViewById(R.id.switch_activity_setting_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!PushAgent.getInstance(app).isEnabled());
        assertTrue(deliver("1001").isEmpty());

        // A second click turns push back on, and the same push is shown again.
        settings.findViewById(R.id.switch_activity_setting_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, deliver("1001").size());
    }

    /** The texts of the push-history tab. */
    static String rowTitles(HistoryMainActivity a) {
        StringBuilder s = new StringBuilder();
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Reads only a HistroyPushFragment that has a view; each TextView below it adds its
            // text and a newline, so contains can match a whole title.
            if (f instanceof com.tallario._fragment.HistroyPushFragment && f.getView() != null) collect(f.getView(), s);
        }
        return s.toString();
    }

    /**
     * Visits the tree depth-first, appending each TextView's text in child order.
     */
    static void collect(android.view.View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), s);
        }
    }

}
