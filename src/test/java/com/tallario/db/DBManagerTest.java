/*
 * Tests DBManager on the nandu.db store under Robolectric. Saved articles come back one row per
 * docid, newest first, in pages and with only their first image. Liked and praised docids live in
 * separate tables, each holding a docid once. A version-1 database is upgraded in place without
 * losing rows. Each test opens a DBManager on the application context and closes it with closeDB
 * at the end.
 */
package com.tallario.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallario.bean.NewsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older version's history store: its own schema (nandu.db) and SQL. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Title and author are derived from docid; with no images, imglist stays null, so a row
     * without one can be told apart.
     */
    private static NewsItem item(String docid, String... images) {
        NewsItem item = new NewsItem();
        item.docid = docid;
        item.title = "title " + docid;
        item.author = "author " + docid;
        item.imglist = images.length == 0 ? null : new ArrayList<String>(Arrays.asList(images));
        return item;
    }

    @Test
    public void historyKeepsOneRowPerDocNewestFirstByPageWithItsFirstImage() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.saveArticle(item("a", "a1.jpg", "a2.jpg"));
        db.saveArticle(item("b"));
        db.saveArticle(item("c"));
        // A second save of a leaves its first row in place: the order stays c, b, a, and a keeps
        // a1.jpg from the first save.
        db.saveArticle(item("a", "other.jpg"));

        // Pages are 1-based: (1, 2) gives the two newest rows, c and b, and (2, 2) gives the
        // third, a.
        List<NewsItem> first = db.getArticleList(1, 2);
        assertEquals(2, first.size());
        assertEquals("c", first.get(0).docid);
        assertEquals("0", first.get(0).type);
        assertNull(first.get(0).imglist);
        List<NewsItem> second = db.getArticleList(2, 2);
        assertEquals(1, second.size());
        assertEquals("author a", second.get(0).author);
        // Of a saved image list, only the first entry is stored.
        assertEquals(Arrays.asList("a1.jpg"), second.get(0).imglist);

        // Deleting c makes b the newest row.
        db.delArticle("c");
        assertEquals("b", db.getArticleList(1, 2).get(0).docid);
        db.closeDB();
    }

    @Test
    public void likedAndPraisedDocidsAreKeptOncePerTableAndDeleted() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.saveDocid(DBHelper.LIKE_HISTORY, "1");
        db.saveDocid(DBHelper.LIKE_HISTORY, "2");
        // Saving 1 again still leaves one entry for it, so the list reads 2, 1.
        db.saveDocid(DBHelper.LIKE_HISTORY, "1");
        // The praise table is separate, so 3 never appears in the like list.
        db.saveDocid(DBHelper.ZAN_HISTORY, "3");
        assertEquals(Arrays.asList("2", "1"), db.getList(DBHelper.LIKE_HISTORY));
        assertEquals(Arrays.asList("3"), db.getList(DBHelper.ZAN_HISTORY));
        db.delDocId(DBHelper.LIKE_HISTORY, "2");
        assertEquals(Arrays.asList("1"), db.getList(DBHelper.LIKE_HISTORY));
        db.closeDB();
    }

    @Test
    public void aVersionOneStoreIsUpgradedAndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a version-1 nandu.db by hand with only the original history columns, so that
        // opening DBManager runs the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("nandu.db"), null);
        old.execSQL("create table history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, ptime VARCHAR, author VARCHAR, docid VARCHAR)");
        old.execSQL("insert into history (title, docid) values ('old', 'o')");
        old.setVersion(1);
        old.close();

        DBManager db = new DBManager(context);
        db.saveArticle(item("n", "n.jpg"));
        db.saveDocid(DBHelper.LIKE_HISTORY, "n");
        // After the upgrade, the new row and its image come first. The old row, created without a
        // type column, reads type "0", and the like table exists for saveDocid.
        List<NewsItem> list = db.getArticleList(1, 10);
        assertEquals("n", list.get(0).docid);
        assertEquals(Arrays.asList("n.jpg"), list.get(0).imglist);
        assertEquals("o", list.get(1).docid);
        assertEquals("0", list.get(1).type);
        assertEquals(Arrays.asList("n"), db.getList(DBHelper.LIKE_HISTORY));
        db.closeDB();
    }
}
