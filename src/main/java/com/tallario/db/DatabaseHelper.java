/*
 * Keeps the schema of a local SQLite database with five history tables: read articles, search
 * terms, scroll positions, likes and a docid-only table. Android's SQLiteOpenHelper calls onCreate
 * the first time the database file is opened. It calls onUpgrade when the stored version is below
 * DB_VERSION. An upgrade drops every table and rebuilds the empty schema, so all stored history is
 * lost.
 */
package com.tallario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.tallario.common.Logger2;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * The create statements and HistoryStore's SQL build on these constants, but onUpgrade spells
	 * the table names out literally, so renaming one means editing both places.
	 */
	public static final String TABLE_HISTORY = "history"; // 历史记录
	public static final String TABLE_SEARCH_HISTORY = "search_history"; // 搜索记录
	public static final String TABLE_SCROLL_HISTORY = "scroll_history"; // 新闻阅读时，屏幕滚动条的位置
	public static final String TABLE_ZAN_HISTORY = "zan_history"; // 新闻点赞历史记录
	public static final String TABLE_LIKE_HISTORY = "like_history"; // 喜欢历史记录

	private static final String DB_NAME = "nandu.db"; // Contant database name
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes all five tables.
	 */
	private static final int DB_VERSION = 6; // Constant database version
	
	// 搜索记录
	private static final String CREATE_SEARCH_HISTORY = "create table " + TABLE_SEARCH_HISTORY + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, msg VARCHAR" + ", ptime VARCHAR" + ")";

	// 文章阅读历史记录
	private static final String CREATE_HISTORY = "create table " + TABLE_HISTORY + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR" + ", ptime VARCHAR" + ", author VARCHAR"
			+ ", docid VARCHAR" + ", type VARCHAR" + ", imgurl VARCHAR" + ", headimgurl VARCHAR" + ", url VARCHAR" + ", favored VARCHAR" + ", followed VARCHAR" + ")";

	// 阅读新闻，新闻内容滚动条的位置
	private static final String CREATE_SCROLL_HISTORY = "create table " + TABLE_SCROLL_HISTORY + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + " ptime INTEGER,  url VARCHAR, scrollpostion INTEGER)";
	
	// 点赞历史
	private static final String CREATE_ZAN_HISTORY = "create table " + TABLE_ZAN_HISTORY + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ptime VARCHAR, docid VARCHAR" + ")";
	
	// 喜欢历史
	private static final String CREATE_LIKE_HISTORY = "create table " + TABLE_LIKE_HISTORY + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ptime VARCHAR, docid VARCHAR, " 
			+ " imgurl VARCHAR" + ", headimgurl VARCHAR"  + ", title VARCHAR" + ", author VARCHAR" + ", type VARCHAR" + ", url VARCHAR" + ", favored VARCHAR" + ", followed VARCHAR" + ")";
	
	public DatabaseHelper(Context context) {
		// The null cursor factory makes queries return the default cursor type.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger2.logInfo("DBHelper", "DBHelper onCreate");
		db.execSQL(CREATE_HISTORY);
		db.execSQL(CREATE_SCROLL_HISTORY);
		db.execSQL(CREATE_ZAN_HISTORY);
		db.execSQL(CREATE_LIKE_HISTORY);
		db.execSQL(CREATE_SEARCH_HISTORY);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger2.logInfo("DBHelper", "DBHelper onUpgrade");
		// Only an increase triggers the rebuild; a call with newVersion not greater than
		// oldVersion leaves tables and data untouched.
		if(newVersion>oldVersion){
			db.execSQL("drop table if exists history");
			db.execSQL("drop table if exists scroll_history");
			db.execSQL("drop table if exists zan_history");
			db.execSQL("drop table if exists like_history");
			db.execSQL("drop table if exists search_history");
			// Rebuilding through onCreate keeps one definition of each table, so upgraded and
			// fresh installs end up with identical columns.
			onCreate(db);
		}
	}
	
}
