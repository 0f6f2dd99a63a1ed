/*
 * Checks how the application's start picks a push provider from the device. A HUAWEI manufacturer
 * with com.huawei.hwid installed routes through HuaweiPushRevicer; a Xiaomi manufacturer routes
 * through MiPushClient. Each test sets the manufacturer, and the package for Huawei, before
 * calling app.onCreate, because the choice is made during that start. Each then builds
 * MainActivity and reads the route from AppConstants.pushSource and pushToken, and for Huawei also
 * from the push state StubServer recorded for the device id.
 */
package com.tallario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tallario._activity.ArticleTest;
import com.tallario._activity.MainActivity;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.push_huawei.HuaweiPushRevicer;
import com.tallario.utils.PreferenceUtils;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.server.StubServer;

/** The device check picks the push route: Huawei phones with HMS get Huawei push, Xiaomi phones Xiaomi push. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutesTest {

    @Test
    public void huaweiPhoneWithHmsTakesTokenAndMessagesFromHuaweiAndDropsUmengCopies() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before onCreate, since the route is chosen during it.
        ShadowBuild.setManufacturer("HUAWEI");
        // An installed HMS package that the device check can find through the package manager.
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.versionCode = 20503300;
        shadowOf(app.getPackageManager()).installPackage(hms);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.onCreate();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until StubServer holds a push state for this device id before reading its
        // allowHuaweiPush flag.
        ArticleTest.waitFor(() -> StubServer.store.pushState(DeviceIdProvider.getDeviceId(app)) != null);
        assertEquals("1", StubServer.store.pushState(DeviceIdProvider.getDeviceId(app)).getString("allowHuaweiPush"));

        final List<String> logs = new ArrayList<String>();
        // Records each update the receiver passes on as its action plus one extra: the token extra
        // for token updates, the log extra otherwise.
        HuaweiPushRevicer.UpdateListener listener = new HuaweiPushRevicer.UpdateListener() {
            public void onUpdate(Intent intent) {
                logs.add(intent.getAction() + ": " + intent.getStringExtra(intent.getAction().equals(HuaweiPushRevicer.ACTION_UPDATE_TOKEN) ? HuaweiPushRevicer.ACTION_UPDATE_TOKEN : "log"));
            }
        };
        HuaweiPushRevicer.addListener(listener);
        // A broadcast with token and belongId is a token update; one carrying pushMsg bytes is a
        // pass-through message.
        app.sendBroadcast(new Intent(app, HuaweiPushRevicer.class).putExtra("token", "hw-token-1").putExtra("belongId", "1"));
        app.sendBroadcast(new Intent(app, HuaweiPushRevicer.class).putExtra("pushMsg", "{\"docid\":\"1001\"}".getBytes("UTF-8")));
        // Broadcasts are delivered on the main looper, so it is idled before the listener is
        // removed and results are read.
        shadowOf(Looper.getMainLooper()).idle();
        HuaweiPushRevicer.removeListener(listener);
        assertEquals("HUAWEI", AppConstants.pushSource);
        assertEquals("hw-token-1", AppConstants.pushToken);
        // The Huawei token lands in AppConstants, while the HUAWEI_PUSHID preference stays unset.
        assertNull(PreferenceUtils.getString(app, "HUAWEI_PUSHID"));
        assertEquals(HuaweiPushRevicer.ACTION_UPDATE_TOKEN + ": hw-token-1", logs.get(0));
        // The pass-through message appears as the third recorded entry.
        assertTrue(logs.get(2).endsWith("Receive a push pass message with the message:{\"docid\":\"1001\"}"));

        // Umeng is not registered on this route; a message that still reaches its service is dropped.
        PushAgent.getInstance(app).deliver(StubServer.store.sendPush(DeviceIdProvider.getDeviceId(app), "1001"));
        // Starting the Umeng service directly with a push body shows the service itself drops it
        // on this route, not only the unregistered agent.
        Intent umengCopy = new Intent(app, MyPushIntentService.class).putExtra("body", StubServer.store.sendPush(DeviceIdProvider.getDeviceId(app), "1001"));
        Robolectric.buildService(MyPushIntentService.class, umengCopy).create().startCommand(0, 1);
        // Neither copy produced a notification.
        assertTrue(shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void xiaomiPhoneRegistersWithXiaomiPush() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        app.onCreate();
        // No phone permission is granted in this test, yet MiPushClient has a registration id
        // right after onCreate.
        String regId = MiPushClient.getRegId(app);
        assertTrue(regId != null && !regId.isEmpty());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The route reaches AppConstants only after MainActivity is built, so the test waits for
        // it.
        ArticleTest.waitFor(() -> "Xiaomi".equals(AppConstants.pushSource));
        assertEquals("Xiaomi", AppConstants.pushSource);
        assertEquals(regId, AppConstants.pushToken);
    }
}
