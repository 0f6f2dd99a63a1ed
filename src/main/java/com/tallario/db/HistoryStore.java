/*
 * Reads and writes the history tables defined by DatabaseHelper through one writable connection
 * opened in the constructor. Each add method first removes the row with the same key (docid, msg
 * or url), then trims the table to its newest rows by _id, then inserts. That keeps each key once,
 * puts the latest entry on top and caps the table size. Reads order by _id descending, so results
 * come newest first. AUTOINCREMENT ids only grow, so _id order matches insertion order. Failures
 * inside the insert and query blocks are printed and swallowed, so callers get no exception and
 * may get an empty list.
 */
package com.tallario.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.tallario.bean.NewsItem;
import com.tallario.common.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保存新闻的历史的表
 */
public class HistoryStore {

	/**
	 * Stays null if opening the database failed in the constructor.
	 */
	private SQLiteDatabase db;

	public HistoryStore(Context ctx) {
		try {
			DatabaseHelper dp = new DatabaseHelper(ctx);
			// Opening may create or upgrade the database via DatabaseHelper's onCreate or
			// onUpgrade.
			db = dp.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭
	 */
	public void closeDatabase() {
		try {
			if(db!=null){
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加一条新闻到浏览历史
	 * @param newsObj
	 */
	public void addHistory(NewsItem newsObj) {
		if(newsObj!=null){
			// Removing any earlier row for this docid means re-reading an article moves it to the
			// top instead of duplicating it.
			db.delete(DatabaseHelper.TABLE_HISTORY, "docid=?", new String[] { newsObj.docid });
			// Keeps only the 99 newest rows so the insert below brings the table to at most 100;
			// with 100 rows present, one old row is dropped. This runs outside the try, so its
			// exceptions reach the caller.
			db.execSQL("DELETE FROM "+ DatabaseHelper.TABLE_HISTORY + " where _id NOT IN (" + "SELECT _id from " + DatabaseHelper.TABLE_HISTORY + " ORDER BY _id DESC LIMIT 99)");
			Cursor cr = null;
			try {
				ContentValues values = new ContentValues();
				values.put("url", newsObj.url);
				values.put("favored", newsObj.favored);
				values.put("followed", newsObj.followed);
				values.put("title", newsObj.title);
				values.put("ptime", newsObj.ptime);
				values.put("author", newsObj.nickname);
				values.put("docid", newsObj.docid);
				values.put("type", newsObj.type);
				values.put("headimgurl", newsObj.headimgurl);
				// Only the first image is stored; a null or empty imglist leaves imgurl null,
				// which readers such as getLikeHistory treat as no cover.
				if(newsObj.imglist!=null && newsObj.imglist.size() > 0){
					values.put("imgurl", newsObj.imglist.get(0));
				}
				// The new row gets the largest _id, making it first in any "order by _id desc"
				// read.
				db.insert(DatabaseHelper.TABLE_HISTORY, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(cr!=null){
						cr.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 添加一条新闻到喜欢历史
	 * @param newsObj
	 */
	public void addLikeHistory(NewsItem newsObj) {
		if(newsObj!=null){
			// Same dedupe-then-trim rule as addHistory, capped at 100 rows for the like table.
			db.delete(DatabaseHelper.TABLE_LIKE_HISTORY, "docid=?", new String[] { newsObj.docid });
			db.execSQL("DELETE FROM "+ DatabaseHelper.TABLE_LIKE_HISTORY + " where _id NOT IN (" + "SELECT _id from " + DatabaseHelper.TABLE_LIKE_HISTORY + " ORDER BY _id DESC LIMIT 99)");
			Cursor cr = null;
			try {
				ContentValues values = new ContentValues();
				values.put("url", newsObj.url);
				values.put("favored", newsObj.favored);
				values.put("followed", newsObj.followed);
				values.put("author", newsObj.nickname);
				values.put("headimgurl", newsObj.headimgurl);
				values.put("title", newsObj.title);
				values.put("ptime", newsObj.ptime);
				values.put("docid", newsObj.docid);
				values.put("type", newsObj.type);
				if(newsObj.imglist!=null && newsObj.imglist.size() > 0){
					values.put("imgurl", newsObj.imglist.get(0));
				}
				db.insert(DatabaseHelper.TABLE_LIKE_HISTORY, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(cr!=null){
						cr.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 添加一条搜索历史
	 * @param searchMsg
	 */
	public void addSearchHistory(String searchMsg) {
		if(searchMsg!=null){
			// 删除已搜索的，避免重复
			db.delete(DatabaseHelper.TABLE_SEARCH_HISTORY, "msg=?", new String[] { searchMsg });
			// Keeps 49 rows so the insert leaves at most 50 search terms.
			db.execSQL("DELETE FROM "+ DatabaseHelper.TABLE_SEARCH_HISTORY + " where _id NOT IN (" + "SELECT _id from " + DatabaseHelper.TABLE_SEARCH_HISTORY + " ORDER BY _id DESC LIMIT 49)");
			Cursor cr = null;
			try {
				ContentValues values = new ContentValues();
				values.put("msg", searchMsg);
				// Stored as text milliseconds; nothing in this class orders by it, since order
				// comes from _id.
				values.put("ptime", System.currentTimeMillis()+"");
				db.insert(DatabaseHelper.TABLE_SEARCH_HISTORY, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(cr!=null){
						cr.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 删除一条搜索历史
	 * @param history
	 */
	public void removeSearchHistory(String history) {
		if(history!=null){
			// Matches the exact term, so only the row saved for that string is removed; an unknown
			// term deletes nothing.
			db.delete(DatabaseHelper.TABLE_SEARCH_HISTORY, "msg=?", new String[] { history });
		}
	}
	
	/**
	 * 清空搜索历史
	 */
	public void clearSearchHistory() {
		db.execSQL("delete from " + DatabaseHelper.TABLE_SEARCH_HISTORY);
	}
	
	/**
	 * 获取全部搜索记录，按添加时间逆序（不分页）
	 * @param pageNo
	 * @param pageSize
	 */
	public List<String> getSearchHistory(int pageNo, int pageSize) {
		Cursor cr = null;
		List<String> list = new ArrayList<String>();
		
		final int offset = (pageNo - 1) * pageSize;
		
		// Newest first; every row is read because the query carries no limit.
		final String sql = "select * from " + DatabaseHelper.TABLE_SEARCH_HISTORY + " order by _id desc ";

		try {
			cr = db.rawQuery(sql, null);
			while (cr.moveToNext()) {
				String msg = cr.getString(cr.getColumnIndex("msg"));
				list.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cr != null) {
					cr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 获取喜欢的历史，翻页
	 * 请注意，：
	 * 1. imgurl 列是封面图片的url，可以为null；为null时不设置imglist。
	 * @param pageNo 页码，从1开始
	 * @param pageSize 每页的个数
	 */
	public List<NewsItem> getLikeHistory(int pageNo, int pageSize) {
		Cursor cr = null;
		List<NewsItem> list = new ArrayList<NewsItem>();
		
		final int offset = (pageNo - 1) * pageSize;
		
		// For pageNo 2 and pageSize 20 the offset is (2-1)*20 = 20, so "limit 20, 20" returns the
		// 21st to 40th newest likes.
		final String sql = "select * from " + DatabaseHelper.TABLE_LIKE_HISTORY + " order by _id desc " + "limit " + offset + ", " + pageSize;

		try {
			cr = db.rawQuery(sql, null);
			while (cr.moveToNext()) {
				final String url = cr.getString(cr.getColumnIndex("url"));
				final String favored = cr.getString(cr.getColumnIndex("favored"));
				final String followed = cr.getString(cr.getColumnIndex("followed"));
				final String title = cr.getString(cr.getColumnIndex("title"));
				final String author = cr.getString(cr.getColumnIndex("author"));
				final String headImgUrl = cr.getString(cr.getColumnIndex("headimgurl"));
				final String ptime = cr.getString(cr.getColumnIndex("ptime"));
				final String docid = cr.getString(cr.getColumnIndex("docid"));
				final String type = cr.getString(cr.getColumnIndex("type"));
				final String imgurl = cr.getString(cr.getColumnIndex("imgurl"));
				
				final NewsItem item = new NewsItem();
				item.url = url;
				item.favored = favored;
				item.followed = followed;
				item.title = title;
				item.nickname = author;
				item.headimgurl = headImgUrl;
				item.ptime = ptime;
				item.docid = docid;
				item.type = type;
				
				// A null column means the row was saved without images, so imglist stays unset
				// rather than becoming an empty list.
				if(imgurl != null){
					Logger2.logInfo("DBManager", "imgurl" + imgurl);
					item.imglist = new ArrayList<String>();
					item.imglist.add(imgurl);
				}
				
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cr != null) {
					cr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 获取指定表中最近的docid，按_id逆序，最多100条
	 * @param tbName 表名
	 */
	public synchronized List<String> getDocIds(String tbName) {
		Cursor cr = null;
		List<String> rst = new ArrayList<String>();
		// The table must have docid and _id columns (history, zan_history or like_history);
		// otherwise the query throws, the error is printed and an empty list comes back.
		final String sql = "select docid from " + tbName + " order by _id desc limit 0, 100";

		try {
			cr = db.rawQuery(sql, null);
			while (cr.moveToNext()) {
				final String docid = cr.getString(cr.getColumnIndex("docid"));
				rst.add(docid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cr != null) {
					cr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rst;
	}
	
	
	/**
	 * 获取最近记录的新闻滚动条位置（url -> 位置），最多50条
	 */
	public synchronized Map<String, Integer> getScrollPositions() {
		Cursor cr = null;
		Map<String, Integer> rst = new ArrayMap<String, Integer>();
		
		// Capped at 50 to match the limit that saveScrollPosition keeps.
		final String sql = "select url,scrollpostion from " + DatabaseHelper.TABLE_SCROLL_HISTORY 
				+ " order by _id desc limit 0, 50";

		try {
			cr = db.rawQuery(sql, null);
			while (cr.moveToNext()) {
				String url = cr.getString(cr.getColumnIndex("url"));
				int position = cr.getInt(cr.getColumnIndex("scrollpostion"));
				// Rows arrive newest first; because saveScrollPosition deletes by url before
				// inserting, each url normally appears once as a key.
				rst.put(url, new Integer(position));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cr != null) {
					cr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rst;
	}
	
	/**
	 * 新闻阅读界面滚动条的位置，记录起来，下次阅读该新闻时，直接显示该位置的内容
	 * @param url
	 * @param scrollPosition
	 */
	public void saveScrollPosition(String url, int scrollPosition) {
		if(url!=null){
			// Drops the old position for this url so only the latest one is kept.
			db.delete(DatabaseHelper.TABLE_SCROLL_HISTORY, "url=?", new String[] { url });
			// Trimming to 49 before the insert keeps the table at 50 rows or fewer.
			db.execSQL("DELETE FROM "+ DatabaseHelper.TABLE_SCROLL_HISTORY + " where _id NOT IN (" + "SELECT _id from " 
					+ DatabaseHelper.TABLE_SCROLL_HISTORY + " ORDER BY _id DESC LIMIT 49)");
			Cursor cr = null;
			try {
				ContentValues values = new ContentValues();
				values.put("url", url);
				values.put("ptime", System.currentTimeMillis()+"");
				values.put("scrollpostion", scrollPosition);
				// The following statement deletes any rows ranked after the 50th newest, but only
				// while the count is above 50.
				db.insert(DatabaseHelper.TABLE_SCROLL_HISTORY, null, values);
				// 存满50条，删除多余的
				db.execSQL("delete from " + DatabaseHelper.TABLE_SCROLL_HISTORY + " where (select count(_id) from "
						+ " "+DatabaseHelper.TABLE_SCROLL_HISTORY+")> 50 and _id in (select _id from  "
						+ DatabaseHelper.TABLE_SCROLL_HISTORY
						+ " order by _id desc limit (select count(_id) from "
						+ " "+DatabaseHelper.TABLE_SCROLL_HISTORY+") offset 50 )");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(cr!=null){
						cr.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 删除表中的缓存
	 * @param tableName
	 * @param docid
	 */
	public void deleteDocFromTable(String tableName, String docid) {
		 // Deletes every row in the given table whose docid matches; the table must have a docid
		 // column.
		 db.delete(tableName, "docid=?", new String[] { docid });
	}
	
}
