/*
 * Defines the SQLite schema for the local database. It holds a history table of read articles,
 * plus zan_history and like_history tables that store docids with a time. onCreate builds all
 * three tables for fresh installs, and onUpgrade patches older files by adding columns and
 * creating missing tables. DBManager opens the database through this helper and reads these column
 * names.
 */
package com.tallario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallario.common.Logger2;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "nandu.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, passing the
	 * stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 3;
	
	public static final String LIKE_HISTORY = "like_history";
	public static final String ZAN_HISTORY = "zan_history";//点赞
	public static final String TABLE_HISTORY = "history";   //历史记录
	
	//收藏
	private static final String CREATE_LIKE_HISTORY = "create table " + LIKE_HISTORY
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			"ptime" + " VARCHAR, " +
			"docid" + " VARCHAR, "  +
			"imgurl" + " VARCHAR)";

	/**
	 * The full current history layout. Upgrade paths must end with these same columns, because
	 * DBManager reads title, author, ptime, docid, type and imgurl by name.
	 */
	private static final String CREATE_HISTORY = "create table " + TABLE_HISTORY
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			"title" + " VARCHAR, " +
			"ptime" + " VARCHAR, "  +
			"author" + " VARCHAR, " +
			"docid" + " VARCHAR, "  +
			"type" + " VARCHAR,"   +
			"imgurl" + " VARCHAR)";
	
	private static final String CREATE_ZAN_HISTORY = "create table " + ZAN_HISTORY
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			"ptime" + " VARCHAR, " +
			"docid" + " VARCHAR)"; 
	
	

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 第一次运行，创建各表
		Logger2.logInfo("DBHelper", "DBHelper onCreate");
		db.execSQL(CREATE_HISTORY);
		db.execSQL(CREATE_ZAN_HISTORY);
		db.execSQL(CREATE_LIKE_HISTORY);
	}
	
	//历史表新加 type 和 imgurl 两列
	private void upgradeDatabaseToVersion1(SQLiteDatabase db) {
        Logger2.logInfo("DBHelper", "Add 'type' column to history table.");
        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN " + "type" + " VARCHAR");
        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN " + "imgurl" + " VARCHAR");
    }
	
	//历史表和收藏表新加 imgurl 列
	private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        Logger2.logInfo("DBHelper", "Add 'type' column to history table.");
        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN " + "imgurl" + " VARCHAR");
        db.execSQL("ALTER TABLE " + LIKE_HISTORY + " ADD COLUMN " + "imgurl" + " VARCHAR");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Logger2.logInfo("DBHelper", "oldVersion:" + oldVersion + " newVersion:" + newVersion);
		// Only versions 1 and 2 are handled. From version 1, type and imgurl are added to history
		// and the two docid tables are created. From version 2, imgurl is added to history and to
		// like_history.
		if(oldVersion == 1)
		{
		    Logger2.logInfo("DBHelper", "oldVersion:************" + oldVersion);
			upgradeDatabaseToVersion1(db);
			db.execSQL(CREATE_ZAN_HISTORY);
			db.execSQL(CREATE_LIKE_HISTORY);
		} 
		else if(oldVersion == 2)
		{
		    Logger2.logInfo("DBHelper", "oldVersion:************" + oldVersion);
			upgradeDatabaseToVersion2(db);
		}
	}

}
