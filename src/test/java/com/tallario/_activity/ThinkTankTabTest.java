/*
 * Reads the expected texts straight from the seed file that StubServer serves: the first
 * think-tank category's name and the titles of up to three reports in that category, in seed
 * order. The test then opens the tab from MainActivity and repeatedly collects the shown TextViews
 * under every ZhiKuFragment until they contain all of these or 15 s pass. It then checks the
 * action bar's right control and what a click on it starts. A separate test parses a report list
 * through ZhiKuReportBean.getBean without any server.
 */
package com.tallario._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._bean.ZhiKuReportBean;
import com.tallario._fragment.ZhiKuFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The think-tank tab shows its list: the first category of the seed's reports with its first three reports; its bar's right control opens the think-tank "me" page. */
@RunWith(RobolectricTestRunner.class)
public class ThinkTankTabTest {

    @Test
    public void thinkTankTabShowsTheSeedsReports() throws Exception {
        // The path is relative, so the test must run from a directory that contains
        // stubs/server/seed.json.
        JSONObject tt = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")).getJSONObject("thinktank");
        JSONObject category = tt.getJSONArray("categories").getJSONObject(0);
        List<String> expected = new ArrayList<String>();
        expected.add(category.getString("name"));
        JSONArray reports = tt.getJSONArray("reports");
        // The loop stops once expected holds four strings: the category name plus three titles.
        for (int i = 0; i < reports.length() && expected.size() < 4; i++) {
            JSONObject r = reports.getJSONObject(i);
            if (r.getString("cateid").equals(category.getString("cateid"))) expected.add(r.getString("title"));
        }
        // The server starts only after the seed file has been read. This class has no setup
        // method, so the second test runs without a server.
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds give startup about 4 s of looper time and 2 s of real time before the tab
        // is tapped.
        for (int i = 0; i < 20; i++) settle();
        main.findViewById(R.id.main_zhiku).performClick();
        List<String> shown = new ArrayList<String>();
        // shown is rebuilt each round, so texts that scroll or hide stop counting.
        for (long end = System.currentTimeMillis() + 15000; !shown.containsAll(expected) && System.currentTimeMillis() < end; ) {
            settle();
            shown.clear();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ZhiKuFragment) texts(f.getView(), shown);
            }
        }
        // The think-tank tab is page 1 of the main pager.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
        assertTrue(shown + " lacks " + expected, shown.containsAll(expected));

        // the bar's right control (the user's avatar, else the default icon) opens the think-tank "me" page
        View me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZhiKuFragment) me = f.getView().findViewById(R.id.ll_actionbar_right);
        }
        // The control must be shown and measure at least 48 pixels in each direction.
        assertTrue(me.isShown() && me.getWidth() >= 48 && me.getHeight() >= 48);
        ImageView icon = me.findViewById(R.id.iv_actionbar_right);
        assertTrue("signed out: the default icon", icon.isShown() && icon.getDrawable() != null);
        me.performClick();
        assertEquals(MindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void settle() throws InterruptedException {
        // Each call advances the looper clock by 200 ms and then sleeps 100 ms so that network
        // threads can post their answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(100);
    }

    @Test
    public void aReportListKeepsTheEntriesOfEachGroup() {
        // One group holds two reports. The first has a title image and an image list, and the
        // second has only an id and a title, so missing fields must not drop an entry.
        ZhiKuReportBean bean = ZhiKuReportBean.getBean("{\"errcode\":0,\"data\":[{\"tag\":{},\"list\":["
                + "{\"reportid\":\"r1\",\"title\":\"T1\",\"titleimg\":\"a.png\",\"imglist\":[\"b.png\"]},{\"reportid\":\"r2\",\"title\":\"T2\"}]}]}");
        assertEquals(2, bean.data.get(0).listEntities.size());
        assertEquals("r1", bean.data.get(0).listEntities.get(0).reportid);
        assertEquals("b.png", bean.data.get(0).listEntities.get(0).imglist[0]);
        assertEquals("T2", bean.data.get(0).listEntities.get(1).title);
    }

    private static void texts(View view, List<String> out) {
        // Only TextViews that are shown are collected, and the walk goes depth first through every
        // ViewGroup.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
