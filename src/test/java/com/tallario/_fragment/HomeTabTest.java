/*
 * Exercises the home tab in Robolectric against StubServer: it builds MainActivity, finds its
 * DiscoveryFragment, and reads the tab strip and the channel page currently on screen. Expected
 * tabs and titles are derived from the seed JSON the server answers from, rather than written into
 * the tests. Each test starts or stops the server first. The failure test restarts it in finally
 * blocks, so a failing assertion still leaves it running for the next test.
 */
package com.tallario._fragment;

import static com.tallario._activity.ArticleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The home tab: channels from the server's navigation, a channel's pages, and the failed-request states. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void channelTabsComeFromTheServersNavigation() throws Exception {
        // Expected tab labels follow the channel order. A channel whose type is "city" shows the
        // seed's defaultCity instead of its own name, so channels [news, city] with defaultCity Y
        // expect [news, Y].
        JSONObject seed = seed();
        List<String> expected = new ArrayList<String>();
        JSONArray channels = seed.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            expected.add(c.getString("type").equals("city") ? seed.getString("defaultCity") : c.getString("name"));
        }
        StubServer.start();
        final DiscoveryFragment home = openHome();
        // The navigation arrives after setup returns, so the strip is polled until it holds text;
        // comparing at once would see an empty list.
        waitFor(() -> !tabs(home).isEmpty());
        assertEquals(expected, tabs(home));
    }

    @Test
    public void firstChannelShowsTheFirstPageAndLoadsTheNext() throws Exception {
        JSONObject seed = seed();
        List<String> titles = new ArrayList<String>();
        JSONArray docs = seed.getJSONArray("docs");
        for (int i = 0; i < docs.length(); i++) {
            String cate = docs.getJSONObject(i).getString("cate");
            // Docs in the "vr" and "zhiku" categories are left out of the expected first channel;
            // the rest keep seed order.
            if (!cate.equals("vr") && !cate.equals("zhiku")) titles.add(docs.getJSONObject(i).getString("title"));
        }
        // With a pageSize of 10, the first page must equal titles[0..10), and after one load-more
        // titles[0..20).
        int size = seed.getInt("pageSize");
        StubServer.start();
        final DiscoveryFragment home = openHome();
        // channel(home) stays null until a channel page becomes user-visible, so both conditions
        // are needed.
        waitFor(() -> channel(home) != null && channel(home).getDataCount() > 0);
        final DiscoveryMainFragmentNew first = channel(home);
        assertEquals(titles.subList(0, size), titles(first));
        // texts only gathers visible TextViews, so this checks that the first title is drawn, not
        // just held by the adapter.
        assertTrue(texts(first.recyclerView).contains(titles.get(0)));

        // Scrolling far past the end reaches the last row and so asks for the next page; the wait
        // needs strictly more than one page.
        first.recyclerView.scrollBy(0, 100000);
        waitFor(() -> first.getDataCount() > size);
        assertEquals(titles.subList(0, 2 * size), titles(first));
    }

    @Test
    public void failedRequestsShowTheLoadFailedViewAndTheRefreshFailure() throws Exception {
        // The server is stopped before the activity is built, so the very first navigation request
        // fails.
        StubServer.stop();
        final DiscoveryFragment home;
        final View failed;
        try {
            home = openHome();
            failed = home.getView().findViewById(R.id.ll_loading);
            // ll_loading is the failed-load view; it only turns visible once the request has
            // failed.
            waitFor(() -> failed.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, failed.getVisibility());
            assertTrue(tabs(home).isEmpty());
        } finally {
            StubServer.start();
        }
        // tv_loading is the retry control: with the server back, the channel loads and the failed
        // view must be GONE.
        home.getView().findViewById(R.id.tv_loading).performClick();
        waitFor(() -> channel(home) != null && channel(home).getDataCount() > 0);
        assertEquals(View.GONE, failed.getVisibility());

        StubServer.stop();
        try {
            final String failure = home.getString(R.string.nd_refresh_failure);
            // A pull-to-refresh with the server down must toast the refresh-failure string and
            // keep the items already loaded.
            channel(home).onRefresh();
            waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(failure, ShadowToast.getTextOfLatestToast());
            assertTrue(channel(home).getDataCount() > 0);
        } finally {
            StubServer.start();
        }
    }

    private static DiscoveryFragment openHome() {
        // setup() drives create, start, postCreate, resume and visible, so the fragments are
        // attached by the time they are searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) return (DiscoveryFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    /** The channel page on screen. */
    private static DiscoveryMainFragmentNew channel(DiscoveryFragment home) {
        // Several channel fragments can be attached at once; only the one with its user-visible
        // hint set counts as on screen, and null means none yet.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof DiscoveryMainFragmentNew && f.getUserVisibleHint()) return (DiscoveryMainFragmentNew) f;
        }
        return null;
    }

    private static List<String> tabs(DiscoveryFragment home) {
        // The tab labels are the visible texts under tabStrip, in child order.
        return texts(home.tabStrip);
    }

    private static List<String> titles(DiscoveryMainFragmentNew channel) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < channel.getDataCount(); i++) {
            // Every item is cast to HomeItem, so any other item type in the list would throw
            // ClassCastException.
            titles.add(((com.tallario._bean.HomeItem) channel.getItem2(i)).title);
        }
        return titles;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // This is a pre-order walk. The visibility check covers only the view itself, so a visible
        // TextView inside a GONE parent is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static JSONObject seed() throws Exception {
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds stubs/server/seed.json.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
    }

}
