/*
 * Tests HistoryStore over DatabaseHelper's tables: read history, liked articles, per-URL scroll
 * positions and search terms. Each is checked for one entry per key, newest-first order and its
 * size cap. A new HistoryStore is opened on the application context before each test and closed
 * with closeDatabase after it, and Robolectric gives every test fresh app data.
 */
package com.tallario.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallario.bean.NewsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    /**
     * Assigned in open and released in close; each test gets its own instance.
     */
    private HistoryStore store;

    @Before
    public void open() {
        store = new HistoryStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        store.closeDatabase();
    }

    /**
     * Unlike the DBManager test's builder, this puts the author in nickname, the field this store
     * reads back.
     */
    private static NewsItem item(String docid, String... images) {
        NewsItem item = new NewsItem();
        item.docid = docid;
        item.title = "title " + docid;
        item.nickname = "author " + docid;
        item.imglist = images.length == 0 ? null : new ArrayList<String>(Arrays.asList(images));
        return item;
    }

    @Test
    public void readHistoryKeepsOneRowPerArticleNewestFirstAndAtMostAHundred() {
        store.addHistory(item("a"));
        store.addHistory(item("b"));
        store.addHistory(item("a"));
        // Adding a again moves it to the front, so the order is a, b.
        assertEquals(Arrays.asList("a", "b"), store.getDocIds(DatabaseHelper.TABLE_HISTORY));

        // 105 more adds pass the cap of 100. The newest, d104, is first, and a, b, d0 to d4 drop
        // out, so d5 is last.
        for (int i = 0; i < 105; i++) store.addHistory(item("d" + i));
        List<String> ids = store.getDocIds(DatabaseHelper.TABLE_HISTORY);
        assertEquals(100, ids.size());
        assertEquals("d104", ids.get(0));
        assertEquals("d5", ids.get(99));
        // Deleting the head makes d103 the newest.
        store.deleteDocFromTable(DatabaseHelper.TABLE_HISTORY, "d104");
        assertEquals("d103", store.getDocIds(DatabaseHelper.TABLE_HISTORY).get(0));
    }

    @Test
    public void likesPageNewestFirstAndKeepTheCoverImage() {
        // Adds l1 to l25 in order; only l16 carries images.
        for (int i = 1; i <= 25; i++) store.addLikeHistory(i == 16 ? item("l16", "cover16", "second") : item("l" + i));
        // Page 2 of size 10 skips the ten newest (l25 to l16) and holds l15 down to l6.
        List<NewsItem> page = store.getLikeHistory(2, 10);
        assertEquals(10, page.size());
        assertEquals("l15", page.get(0).docid);
        assertEquals("l6", page.get(9).docid);
        assertNull(page.get(0).imglist);
        // l16 is the tenth and last item on page 1, and it keeps only its first image, cover16.
        NewsItem first = store.getLikeHistory(1, 10).get(9);
        assertEquals("l16", first.docid);
        assertEquals("author l16", first.nickname);
        assertEquals(Collections.singletonList("cover16"), first.imglist);
        // Page 3 holds the remaining five, l5 to l1.
        assertEquals(5, store.getLikeHistory(3, 10).size());
    }

    @Test
    public void scrollPositionsKeepTheLatestPerUrlForFiftyUrls() {
        store.saveScrollPosition("u1", 10);
        store.saveScrollPosition("u2", 5);
        // Saving u1 again overwrites its position instead of adding a second entry.
        store.saveScrollPosition("u1", 20);
        Map<String, Integer> positions = store.getScrollPositions();
        assertEquals(2, positions.size());
        assertEquals(Integer.valueOf(20), positions.get("u1"));
        assertEquals(Integer.valueOf(5), positions.get("u2"));

        // With 62 URLs saved (u1, u2, p0 to p59), only the 50 latest, p10 to p59, remain.
        for (int i = 0; i < 60; i++) store.saveScrollPosition("p" + i, i);
        positions = store.getScrollPositions();
        assertEquals(50, positions.size());
        assertTrue(positions.containsKey("p59"));
        assertTrue(!positions.containsKey("p9"));
    }

    @Test
    public void searchHistoryIsUniqueNewestFirstAndCanBeRemovedAndCleared() {
        store.addSearchHistory("a");
        store.addSearchHistory("b");
        // Searching a again moves it back to the front.
        store.addSearchHistory("a");
        assertEquals(Arrays.asList("a", "b"), store.getSearchHistory(1, 10));
        store.removeSearchHistory("a");
        assertEquals(Collections.singletonList("b"), store.getSearchHistory(1, 10));
        // After 61 distinct terms (b plus s0 to s59), 50 remain.
        for (int i = 0; i < 60; i++) store.addSearchHistory("s" + i);
        assertEquals(50, store.getSearchHistory(1, 10).size());
        store.clearSearchHistory();
        assertTrue(store.getSearchHistory(1, 10).isEmpty());
    }
}
