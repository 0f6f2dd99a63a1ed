/*
 * Launches the app's start screen with a stub server running and walks one path through it. It
 * swipes through the guide, accepts the permission dialog and pretends every permission was
 * granted, picks an interest, visits each main tab, and opens the channel menu, drawer, scan menu,
 * an article with its share board and one more screen. Every step is a real touch sent to the root
 * view, and the next screen is started by Robolectric from the intent the last one sent. check
 * collects faults for every clickable control of each screen reached, so the single assertion at
 * the end reports them all.
 */
package com.tallario;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * The walk from the start on a phone of 360 by 740 dp: each way in is a touch at the centre of its control, and
 * every control that a screen on the way shows has a size, lies on the screen and takes the touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /**
     * Faults from all screens; collected rather than thrown so one run lists every broken control.
     */
    private final List<String> faults = new ArrayList<String>();

    @Test
    public void everyControlOnTheWayInIsShownAndTakesItsTouch() throws Exception {
        StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = open(launch);
        ViewPager guide = welcome.findViewById(R.id.viewpager);
        // One swipe per page after the first, so the last guide page is showing before the pager
        // is tapped.
        for (int page = 1; page < guide.getAdapter().getCount(); page++) swipe(guide);
        check(welcome);
        tap(guide);

        Activity splash = next(welcome);
        Dialog asked = ShadowDialog.getLatestDialog();
        check(asked.getWindow().getDecorView(), "permission dialog");
        tap(((AlertDialog) asked).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // A new int array holds zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);

        Activity interests = next(splash);
        tap(interests.findViewById(R.id.iv_shishi));
        check(interests);
        tap(interests.findViewById(R.id.tv_start));

        Activity main = next(interests);
        tap(main.findViewById(R.id.ll_zhiyin));
        // The loop ends on main_home, so the steps after it start from the home tab.
        for (int tab : new int[] {R.id.main_zhiku, R.id.main_service, R.id.main_pager, R.id.main_mind, R.id.main_home}) {
            tap(main.findViewById(tab));
            check(main);
        }
        tap(main.findViewById(R.id.community_more));
        check(main.getWindow().getDecorView(), main.findViewById(R.id.popup_menu_set), "channel menu");
        tap(main.findViewById(R.id.ll_pop_left));
        tap(main.findViewById(R.id.ll_actionbar_left));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is taken to be the DrawerLayout's last child; onBackPressed then closes it.
        check(main.getWindow().getDecorView(), drawer.getChildAt(drawer.getChildCount() - 1), "drawer");
        main.onBackPressed();
        settle();
        tap(main.findViewById(R.id.ll_actionbar_right));
        check(roots().get(roots().size() - 1), "scan menu");
        // Only the key-up is sent, straight to the topmost window, to close the scan menu.
        roots().get(roots().size() - 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();

        RecyclerView list = find(main.getWindow().getDecorView(), R.id.recycler_view);
        // Taps the list's second child on screen.
        tap(list.getChildAt(1));
        Activity article = next(main);
        check(article);
        tap(find(article.getWindow().getDecorView(), R.id.fl_activity_news_pager_share));
        check(roots().get(roots().size() - 1), "share board");

        tap(main.findViewById(R.id.main_mind));
        tap(find(main.getWindow().getDecorView(), R.id.iv_phone));
        check(next(main));
        assertTrue(faults.toString(), faults.isEmpty());
    }

    // ---- the way in ----

    private static Activity open(Intent intent) throws Exception {
        // setup() creates, starts, resumes and shows the activity named by the intent's component;
        // settle then lets its first loads finish.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return activity;
    }

    /** The next screen of this app that the activity starts (the splash waits out its ad); intents for other apps are passed over. */
    private Activity next(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Up to 20 tries. It settles only while nothing was started; an intent with no component
        // is skipped by reading the next one at once.
        for (int i = 0; i < 20 && (next == null || next.getComponent() == null); i++) {
            if (next == null) settle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", next);
        return open(next);
    }

    /** A touch at the control's centre, given to its window as the system gives it (once the screen has loaded what takes it). */
    private void tap(View control) throws Exception {
        Rect at = place(control);
        View reached = touched(control.getRootView(), at.centerX(), at.centerY());
        // Up to 10 settles while the touch at the centre reaches something unrelated, giving the
        // screen time to load what takes it. The place is read again each time because the control
        // may move.
        for (int i = 0; i < 10 && !related(reached, control); i++) {
            settle();
            at = place(control);
            reached = touched(control.getRootView(), at.centerX(), at.centerY());
        }
        assertTrue(name(control) + " is not reached by a touch at its centre: " + name(reached), related(reached, control));
        // A tap is a touch whose start and end x are equal, so every move event stays on the same
        // point.
        touch(control.getRootView(), at.centerX(), at.centerY(), at.centerX());
        settle();
    }

    /** A quick drag from right to left across the pager: the next page. */
    private void swipe(View pager) throws Exception {
        Rect at = place(pager);
        // Starts 20 px inside the right edge and ends 20 px inside the left.
        touch(pager.getRootView(), at.right - 20, at.centerY(), at.left + 20);
        settle();
    }

    private static void touch(View root, int x, int y, int toX) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves step evenly toward toX, 10 ms apart, with the release at 60 ms. From 340 to
        // 20 the x values are 276, 212, 148, 84 and 20.
        for (int step = 1; step <= 5; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 5, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Lets the looper, the pagers' and drawers' scrolling and the app's requests run out (no frame is drawn here, so scrolling moves on computeScroll). */
    private static void settle() throws InterruptedException {
        // Ten rounds of 100 ms on the looper's clock, then a scroll pass and 50 ms of real time
        // for other threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View root : roots()) scroll(root);
            Thread.sleep(50);
        }
    }

    private static void scroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The windows shown now (activities, dialogs, pop-ups), the last on top. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            // Reads the private window list through reflection and copies it, so windows opened or
            // closed later do not change a list being walked.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<View>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of that id that lies on the screen, once the screen shows it (pages beside the shown one hold the same ids). */
    private static <T extends View> T find(View root, int id) throws Exception {
        // Settles up to 20 times while no matching view has its centre in sight.
        for (int i = 0; i < 20 && onScreen(root, id) == null; i++) settle();
        assertNotNull(root.getResources().getResourceEntryName(id) + " is not on the screen", onScreen(root, id));
        return onScreen(root, id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T onScreen(View view, int id) {
        Rect at = place(view);
        // The search does not enter a view that is not VISIBLE, so nothing under a hidden parent
        // is found.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id && inSight(view.getRootView(), view, at.centerX(), at.centerY())) return (T) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = onScreen(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    // ---- the checks ----

    private void check(Activity activity) {
        check(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    /** Every control shown in the window: not 0 px, on the screen (or in a list or pager that scrolls it there), and its own touch. */
    private void check(View root, String screen) {
        check(root, root, screen);
    }

    private void check(View root, View view, String screen) {
        // Web views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) return;
        // Only views that have a click listener and show something are checked; their children are
        // checked either way.
        if (view.isClickable() && view.hasOnClickListeners() && drawsSomething(view)) {
            Rect at = place(view);
            boolean inSight = inSight(root, view, at.centerX(), at.centerY());
            View reached = touched(root, at.centerX(), at.centerY());
            // The order matters: a 0-px control is reported as that alone. An off-screen one is
            // forgiven inside scrolling parents, and covering is judged only when the centre is in
            // sight.
            if (inSight && at.isEmpty()) {
                faults.add(screen + ": " + name(view) + " is 0 px");
            } else if ((!inSight || !new Rect(0, 0, root.getWidth(), root.getHeight()).contains(at)) && !scrolled(view)) {
                faults.add(screen + ": " + name(view) + " is off the screen at " + at.toShortString());
            } else if (inSight && !related(reached, view)) {
                faults.add(screen + ": " + name(view) + " is covered by " + name(reached));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(root, ((ViewGroup) view).getChildAt(i), screen);
        }
    }

    /** The point lies in the window and in each of the view's parents, so nothing clips it away. */
    private static boolean inSight(View root, View view, int x, int y) {
        // The bounds count as inside, e.g. x equal to the root's width passes.
        if (x < 0 || y < 0 || x > root.getWidth() || y > root.getHeight()) return false;
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            Rect at = place((View) parent);
            if (x < at.left || y < at.top || x > at.right || y > at.bottom) return false;
        }
        return true;
    }

    /** The view that a touch at the point reaches: the topmost one that takes touches, as the window hands it down. */
    private static View touched(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last first because later children are drawn on top. The first
            // that holds the point and yields a clickable view wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE || !place(child).contains(x, y)) continue;
                View reached = touched(child, x, y);
                if (reached != null) return reached;
            }
        }
        // With no clickable child at the point, the view itself answers if it takes clicks or long
        // clicks, else null.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** A background, a word, a hint or a picture: something that the control shows. */
    private static boolean drawsSomething(View view) {
        if (view.getBackground() != null) return true;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Counts text, a hint, or a left or top compound drawable.
            if (text.getText().length() > 0 || text.getHint() != null || text.getCompoundDrawables()[0] != null || text.getCompoundDrawables()[1] != null) return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && drawsSomething(child)) return true;
        }
        return false;
    }

    /** Inside a list, pager or scroll view: its place follows the scrolling. */
    private static boolean scrolled(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof AbsListView || parent instanceof RecyclerView || parent instanceof ScrollView
                    || parent instanceof HorizontalScrollView || parent instanceof ViewPager) return true;
        }
        return false;
    }

    /**
     * True when the two are the same view or one contains the other. A touch that lands on a child
     * of the control, or on a clickable parent, therefore counts as reaching it.
     */
    private static boolean related(View a, View b) {
        for (View v = a; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == b) return true;
        for (View v = b; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == a) return true;
        return false;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The box in window coordinates, from the view's window location and size.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String name(View view) {
        if (view == null) return "nothing";
        // Uses the id's resource name when there is one, else the class name, and adds a text
        // view's text in quotes.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        return id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
