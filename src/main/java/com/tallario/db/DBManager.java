/*
 * Wraps one writable database opened through DBHelper. It offers insert, list and delete
 * operations on the history table and on the docid tables whose name the caller passes in. The
 * constructor swallows open failures and leaves db null, so later calls fail inside their own try
 * blocks, or throw from the delete methods. Inserts skip duplicates by first counting rows with
 * the same docid.
 */
package com.tallario.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallario.bean.NewsItem;
import com.tallario.common.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBManager(Context context) {
		try
		{
			helper = new DBHelper(context);
			db = helper.getWritableDatabase();
		}catch(Exception e)
		{
		}
		
	}
	
	/**
	 * Errors while closing are ignored. db is never reopened, so the manager cannot be used after
	 * this call.
	 */
	public void closeDB(){
	    try{
	        db.close();
	    } catch(Exception e){
	        
	    }
	}
	
	public void saveArticle(NewsItem item) {
		if(item != null) {
			Cursor c = null;
			Logger2.logInfo("DBManager", "NewsItem = " + item.title);
			try {

				// A docid already in history is skipped, so reading an article again keeps its
				// original row and its place in the newest-first order.
				String sql = "select count(*) as nCount from " + DBHelper.TABLE_HISTORY + " where docid=?";
				c = db.rawQuery(sql, new String[] { String.valueOf(item.docid) });
				int count = 0;
				if (c.moveToNext()) {
					count = c.getInt(0);
				}

				if (count == 0) { // 不存在
					ContentValues values = new ContentValues();
					values.put("title", item.title);
					values.put("ptime", item.ptime);
					values.put("author", item.author);
					values.put("docid", item.docid);
					values.put("type", item.type);
					// Only the first image is stored; getArticleList turns it back into a
					// one-element imglist.
					if(item.imglist != null && item.imglist.size() > 0)
					{
						values.put("imgurl", item.imglist.get(0));
					}

					long result = db.insert(DBHelper.TABLE_HISTORY, null, values);
					Logger2.logInfo("DBManager", "saveArticle result = " + result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (c != null) {
						c.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * The table name is concatenated into the SQL, so DBName must be a table with ptime and docid
	 * columns, such as LIKE_HISTORY or ZAN_HISTORY. The method is synchronized, as getList is, so
	 * its count-then-insert cannot interleave with another saveDocid or getList on the same
	 * instance.
	 */
	public synchronized void saveDocid(String DBName, String docId)
	{
		if(docId != null) {
			Cursor c = null;
			Logger2.logInfo("DBManager", "save docId = " + docId);
			try {

				String sql = "select count(*) as nCount from " + DBName + " where docid=?";
				c = db.rawQuery(sql, new String[] { docId });
				int count = 0;
				if (c.moveToNext()) {
					count = c.getInt(0);
				}

				if (count == 0) { // 不存在
					ContentValues values = new ContentValues();
					// ptime holds the save time in epoch milliseconds, stored as a string.
					values.put("ptime", "" + System.currentTimeMillis());
					values.put("docid", docId);
					long result = db.insert(DBName, null, values);
					Logger2.logInfo("DBManager", " result = " + result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (c != null) {
						c.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 获取pageSize 条 历史记录
	 */
	public List<NewsItem> getArticleList(int page, int pageSize) {
		List<NewsItem> list = new ArrayList<NewsItem>();
		// page is 1-based. For example, page 2 with pageSize 20 gives start 20, which returns rows
		// 21 to 40 counting from the newest _id.
		int start = (page - 1) * pageSize;
		String sql = "select * from " + DBHelper.TABLE_HISTORY + " order by _id desc limit " + start + ", " + pageSize;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				
				String title = c.getString(c.getColumnIndex("title"));
				String author = c.getString(c.getColumnIndex("author"));
				String ptime = c.getString(c.getColumnIndex("ptime"));
				String docid = c.getString(c.getColumnIndex("docid"));
				String type = c.getString(c.getColumnIndex("type"));
				String imgurl = c.getString(c.getColumnIndex("imgurl"));
				
				// Rows written before the type column existed read null here and are returned as
				// type "0".
				if (type == null || type.length() == 0) {
					type = "0";
				}
				
				NewsItem article = new NewsItem();
				article.title = title;
				article.author = author;
				article.ptime = ptime;
				article.docid = docid;
				article.type = type;
				if(imgurl != null)
				{
					Logger2.logInfo("DBManager", "imgurl" + imgurl);
					article.imglist = new ArrayList<String>();
					article.imglist.add(imgurl);
				}
				
				list.add(article);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
			}
		}

		return list;
	}
	
	/**
	 * 获取指定表中最近的 docid 列表（最多 100 条）
	 * @param DBName 表名
	 * @return docid 列表
	 */
	public synchronized List<String> getList(String DBName) {
		List<String> list = new ArrayList<String>();
		// Returns at most 100 docids, newest first; older rows stay in the table but are never
		// returned.
		String sql = "select docid from " + DBName + " order by _id desc limit 0, 100";
		Cursor c = null;
		try {
			
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				String docid = c.getString(c.getColumnIndex("docid"));
				list.add(docid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
			}
		}

		return list;
	}
	
	/**
	 * Unlike the save and list methods, both deletes run outside a try block, so SQL errors reach
	 * the caller.
	 */
	public void delDocId(String DBName, String articleId)
	{
		String sql = "delete from " + DBName + " where docid=?";
		db.execSQL(sql, new Object[] { articleId });
	}
	
	public void delArticle(String articleId)
	{
		String sql = "delete from " + DBHelper.TABLE_HISTORY + " where docid=?";
		db.execSQL(sql, new Object[] { articleId });
	}

}
