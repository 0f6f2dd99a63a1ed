/*
 * Drives the push service end to end against a local MQTT broker. The test stores a device ID and
 * starts the service. It then waits until the broker has seen both the personal topic and the
 * wildcard topic subscribed. Next it publishes Base64-wrapped JSON and checks the notifications
 * and the intents they carry. Every check polls, because the broker and the service's client run
 * on other threads, while notifications appear only when the main looper runs.
 */
package com.tallario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.tallario._activity.MsgActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The older MQTT push: the service subscribes at the broker the setting names, and a pushed article or message becomes a notice that opens its live screen. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Tries up to 200 times, running pending main-looper tasks and sleeping 50 ms between tries,
     * so a condition gets about ten seconds; the last assertion fails the test if it is still
     * false.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Pushed payloads are the JSON text as Base64 on one line (NO_WRAP), taken from getBytes() in
     * the platform's default charset.
     */
    private static String push(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void pushedArticlesAndMessagesBecomeNoticesOpeningTheirScreens() throws Exception {
        // The broker is this machine's (surefire's -Dpush.mqtt.host), never the address the code names.
        assertEquals("127.0.0.1", PushService.MQTT_HOST);
        final MqttTestBroker broker = new MqttTestBroker(1883);
        Application app = RuntimeEnvironment.getApplication();
        // The stored device ID chooses the personal topic: with nandu_t1 the service must
        // subscribe to nandu/nandu_t1.
        PreferenceUtils.putString(app, "deviceID", "nandu_t1");
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, new Intent("nandu.START"));
        try {
            service.create().startCommand(0, 1);
            waitFor(() -> broker.subscriptions.contains("nandu/nandu_t1") && broker.subscriptions.contains("nandu/all/#"));

            final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // An article push of type 1: its url value 1001 shows up both as the notification id
            // and as the docid extra of the intent that opens the news pager.
            broker.publish("nandu/nandu_t1", push("{\"title\":\"T\",\"contents\":\"C\",\"url\":\"1001\",\"type\":\"1\"}"));
            waitFor(() -> shadowOf(manager).size() == 1);
            Notification article = shadowOf(manager).getNotification(1001);
            assertEquals("T", article.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Intent open = shadowOf(article.contentIntent).getSavedIntent();
            assertEquals(NewsPagerActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("1001", open.getStringExtra("docid"));
            assertTrue(open.getBooleanExtra("nc", false));

            // A payload without a type, published under nandu/all/, must reach MsgActivity with
            // its id 77; its notice is looked up under notification id 0.
            broker.publish("nandu/all/news", push("{\"title\":\"M\",\"contents\":\"C\",\"url\":\"0\",\"id\":\"77\"}"));
            waitFor(() -> shadowOf(manager).size() == 2);
            open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
            assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("77", open.getStringExtra("id"));
            // After one push of each kind, both stored counters read exactly 1.
            assertEquals(1, PreferenceUtils.getInt(app, "sp_key_push_count"));
            assertEquals(1, PreferenceUtils.getInt(app, "sp_key_pmsg_count"));
        } finally {
            // Runs even when an assertion fails, so the service and the broker on port 1883 do not
            // outlive the test.
            service.destroy();
            broker.close();
        }
    }
}
