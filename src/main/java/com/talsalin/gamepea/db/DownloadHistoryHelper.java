/*
 * Opens downloadhistory.db at version 1 and, on first creation, makes the downloadhistory table
 * with an autoincrement _id and text columns for aid, gameName, apkPath, count and length, which
 * DownloadHistoryDB reads and writes.
 */
package com.talsalin.gamepea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadHistoryHelper extends SQLiteOpenHelper {
	
	public static final String DOWNLOADHISTORY_DBNAME = "downloadhistory.db";

	public DownloadHistoryHelper(Context context) {
		super(context, DOWNLOADHISTORY_DBNAME, null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table IF NOT EXISTS downloadhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid TEXT, gameName TEXT, apkPath TEXT, count TEXT, length TEXT)");		
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE user ADD COLUMN other TEXT");
	}

}
