/*
 * Names the columns of a DownloadHistory table and builds its CREATE TABLE statement with six
 * columns: the id key, aid, gameName, apkpath, count and length.
 */
package com.talsalin.gamepea.dao.tablemodel;

import android.provider.BaseColumns;

public class DownloadHistoryModel {
	public static final String PRIMARY_KEY = BaseColumns._ID;
	public static final String TABLE_NAME = "DownloadHistory";
	public static final String AID = "aid";
	public static final String GAMENAME = "gameName";
	public static final String APKPATH = "apkpath";
	public static final String COUNT = "count";
	public static final String LENGTH = "length";
	public static final String TICKET = "tickey";
	public static final String SECRET_KEY = "secretkey";
	public static final String HEAD_URL = "headurl";
	public static final String IS_DEFAULT = "isdefault";
	public static final String LAST_LOGIN = "lastlogin";

	public static String getCreatSQL() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
		stringBuffer.append(PRIMARY_KEY + " INTEGER PRIMARY KEY,");
		stringBuffer.append(AID + " INTEGER,");
		// gameName is unique with ON CONFLICT REPLACE, so inserting a second row with the same
		// name replaces the first.
		stringBuffer.append(GAMENAME
				+ " TEXT UNIQUE ON CONFLICT REPLACE,");
		stringBuffer.append(APKPATH + " TEXT,");
		// count and length are declared TEXT here, while aid is INTEGER.
		stringBuffer.append(COUNT + " TEXT,");
		stringBuffer.append(LENGTH + " TEXT");
		stringBuffer.append(");");
		return stringBuffer.toString();
	}
}
