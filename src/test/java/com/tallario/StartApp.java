/*
 * Drives the app from its launcher activity through each screen it opens, as a first-time user
 * would, under Robolectric with native graphics. start() builds each activity with open, records
 * it with show, and asks nextScreen for the intent that activity started. If it started nothing,
 * act does what a user would and the started list is read again; if it is still empty, the screen
 * is treated as the home and tabs walks its tabs and drawer. settle advances the paused main
 * looper and also sleeps in real time, so the app's background requests to StubServer can answer
 * between steps. The shot counter numbers the printed lines and the PNG files in the same order.
 */
package com.tallario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StubServer;

/**
 * The start (README): the stand-in server, then the manifest's launcher under Robolectric. It follows
 * the screens that open as a first-time user would, prints what each shows and saves a PNG of each
 * under target/start. Run it with `mvn -B -q -Pstart verify`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Relative to the working directory; start creates it before the first screenshot.
     */
    private final File out = new File("target/start");
    /**
     * Incremented in show before use, so the first screenshot is numbered 1.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's media player prepares any source the app hands it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Started before any activity is built, so requests made while the first screens open have
        // a server to reach.
        StubServer.start();
        out.mkdirs();
        // Resolves the manifest's launcher entry into an intent with a component, which open needs
        // because it loads the activity class by that component's name.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(intent);
        // At most six screens are followed, so screens that keep starting one another cannot loop
        // forever; reaching six ends the test without visiting the tabs.
        for (int step = 0; step < 6 && activity != null; step++) {
            show(activity, activity.getClass().getSimpleName());
            Intent next = nextScreen(activity);
            // Nothing was started on its own, so the screen is taken to be waiting for input.
            if (next == null) {
                act(activity);
                next = nextScreen(activity);
            }
            // Nothing was started even after act, so this screen is treated as the home.
            if (next == null) {
                tabs(activity);
                return;
            }
            activity = open(next);
        }
    }

    /** The next screen of this app that the activity started; intents for other apps are printed and passed over. */
    private static Intent nextScreen(Activity activity) {
        // getNextStartedActivity removes each intent from the shadow's record, so every intent is
        // handed out once. Intents with no component, meaning implicit requests, are printed and
        // dropped.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            System.out.println("   (asks another app: " + next + ")");
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private Activity open(Intent intent) throws Exception {
        // Robolectric must be given the concrete class. asSubclass throws ClassCastException if
        // the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume until it is visible. settle
        // then lets posted work and server responses arrive before the screen is inspected.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** What a first-time user does on screens that wait for them. */
    private void act(Activity activity) throws Exception {
        ViewPager guide = activity.findViewById(R.id.viewpager);
        if (guide != null && guide.getAdapter() != null) {
            // Jumps straight to the last page without animation. With four pages, for example,
            // this calls setCurrentItem(3, false). It then clicks the pager's last attached child.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            settle();
            guide.getChildAt(guide.getChildCount() - 1).performClick();
        }
        // Confirms the latest dialog through its positive button. Both framework and support
        // AlertDialogs are handled; any other dialog class would throw ClassCastException on the
        // cast.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View positive = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                    : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            positive.performClick();
            settle();
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // PERMISSION_GRANTED is 0, so a fresh int array answers every requested permission as
            // granted.
            int[] granted = new int[asked.requestedPermissions.length];
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        View start = activity.findViewById(R.id.tv_start);
        // A screen that has tv_start is expected to hold iv_shishi too, and iv_shishi is clicked
        // first.
        if (start != null) {
            activity.findViewById(R.id.iv_shishi).performClick();
            start.performClick();
        }
        // Waits up to ten simulated seconds for the screen to start something, for example after a
        // timer. An implicit intent at the head of the record is drained with nextScreen before
        // peeking again.
        for (int i = 0; i < 10; i++) {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                nextScreen(activity);
                started = shadowOf(activity).peekNextStartedActivity();
            }
            if (started != null) break;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            settle();
        }
    }

    /** The home: its first-run guide tapped away, each of its five tabs, then the left drawer. */
    private void tabs(Activity main) throws Exception {
        View guide = main.findViewById(R.id.ll_zhiyin);
        if (guide != null && guide.getVisibility() == View.VISIBLE) guide.performClick();
        // The five tab ids in display order. A tab missing from this layout is skipped.
        int[] tabs = {R.id.main_home, R.id.main_zhiku, R.id.main_service, R.id.main_pager, R.id.main_mind};
        for (int tab : tabs) {
            View view = main.findViewById(tab);
            if (view == null) continue;
            view.performClick();
            // Runs a second of scroll frames before the screenshot, so the pager's move to the tab
            // has finished. The shot is named after the tab's resource entry name, for example
            // "-main_home".
            frames(main.getWindow().getDecorView());
            settle();
            show(main, main.getClass().getSimpleName() + "-" + main.getResources().getResourceEntryName(tab));
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.openDrawer(Gravity.START);
            frames(drawer);
            settle();
            show(main, main.getClass().getSimpleName() + "-drawer");
        }
    }

    /** A second of frames: no frame is drawn here, so the pager's and the drawer's scrolling moves on computeScroll. */
    private static void frames(View root) {
        // Ten steps of 100 ms make one simulated second. Each step calls computeScroll across the
        // whole tree.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            scroll(root);
        }
    }

    private static void scroll(View view) {
        // Recurses depth-first so every nested scroller advances, not only the root.
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Lets the main looper and the app's background requests run out. */
    private void settle() throws InterruptedException {
        // Ten rounds of 150 ms looper time plus 150 ms real sleep, about 1.5 s in each clock. The
        // sleep lets background threads finish, and the final idle runs whatever they posted back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("== " + (++shot) + " " + name + ": " + texts);
        // Each side is at least 1, because a bitmap cannot have a zero size. A decor view that was
        // never laid out is drawn as a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // File names follow the shot number and name, for example "3-LoginActivity.png".
        try (FileOutputStream file = new FileOutputStream(new File(out, shot + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree. Texts are
        // collected depth-first in child order, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
