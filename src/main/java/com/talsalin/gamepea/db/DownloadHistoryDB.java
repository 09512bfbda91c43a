/*
 * Reads and writes rows of the downloadhistory table through DownloadHistoryHelper, mapping each
 * row to a DownloadHistory. Saving a DownloadInfo first looks its aid up with selectInfo, then
 * inserts a new row or updates the existing one, and reads the row back to log its stored path.
 */
package com.talsalin.gamepea.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talsalin.gamepea.domain.DownloadHistory;
import com.talsalin.gamepea.domain.DownloadInfo;
import com.talsalin.gamepea.utils.L;

import java.util.LinkedList;
import java.util.List;

public class DownloadHistoryDB {

	private DownloadHistoryHelper helper;

	public DownloadHistoryDB(Context context) {
		helper = new DownloadHistoryHelper(context);
	}

	/**
	 * Returns the first row whose aid matches, or null when none does; only the cursor is closed,
	 * and the database is left open.
	 */
	public DownloadHistory selectInfo(String aid) {
		DownloadHistory history = new DownloadHistory();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from downloadhistory where aid=?",
				new String[] { aid + "" });
		// aid, count and length are TEXT columns in this table; getInt reads numeric text as its
		// number.
		if (cursor.moveToFirst()) {
			history.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
			history.setGameName(cursor.getString(cursor.getColumnIndex("gameName")));
			history.setApkPath(cursor.getString(cursor.getColumnIndex("apkPath")));
			history.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			history.setLength(cursor.getInt(cursor.getColumnIndex("length")));
		}else{
			history = null;
		}
		cursor.close();
		return history;
	}

	/**
	 * Builds a list with one DownloadHistory per row, empty when the table has no rows, and closes
	 * both the cursor and the database afterwards.
	 */
	public List<DownloadHistory> getHistoryList() {

		SQLiteDatabase db = helper.getWritableDatabase();
		List<DownloadHistory> list = new LinkedList<DownloadHistory>();
		Cursor cursor = db.rawQuery("select * from downloadhistory", null);
		while (cursor.moveToNext()) {
			DownloadHistory history = new DownloadHistory();
			history.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
			history.setGameName(cursor.getString(cursor.getColumnIndex("gameName")));
			history.setApkPath(cursor.getString(cursor.getColumnIndex("apkPath")));
			history.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			history.setLength(cursor.getInt(cursor.getColumnIndex("length")));
			list.add(history);
		}
		cursor.close();
		db.close();
		return list;
	}

	public void saveDownloadHistory(DownloadInfo downloadInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		L.i("saveDownloadHistory .......... ", "saveDownloadHistory 1:= "+ downloadInfo.getApkPath());
		// This lookup chooses between insert and update, so a second save for the same aid
		// overwrites that row instead of adding another.
		DownloadHistory downloadHistory = selectInfo(downloadInfo.getAid());
		if(downloadHistory==null){
			db.execSQL(
					"insert into downloadhistory  (aid,gameName,apkPath,count,length) values(?,?,?,?,?)",
					new Object[] { downloadInfo.getAid(), downloadInfo.getApkName(),downloadInfo.getApkPath(), 
							downloadInfo.getCount(), downloadInfo.getLength() });
		}else{
			db.execSQL(
					"update downloadhistory set gameName=?,apkPath=?,count=?,length=? where aid=?",
					new Object[] { downloadInfo.getApkName(),downloadInfo.getApkPath(), 
							downloadInfo.getCount(), downloadInfo.getLength(), downloadInfo.getAid() });			
		}
		// Reads the row back after writing so the log shows the path as stored.
		downloadHistory = selectInfo(downloadInfo.getAid());
		L.i("saveDownloadHistory .......... ", "saveDownloadHistory 2:= "+ downloadHistory.getApkPath());
	}

}
