/*
 * Names the columns of the account table and builds its CREATE TABLE statement, which
 * GamePeaDataBaseHelper runs when the database is first created.
 */
package com.talsalin.gamepea.dao.tablemodel;

import android.provider.BaseColumns;

public class AccountModel {
	public static final String PRIMARY_KEY = BaseColumns._ID;
	public static final String TABLE_NAME = "account";
	public static final String UID = "uid";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "pwd";
	public static final String USER_NAME = "username";
	public static final String SESSION = "session";
	public static final String TICKET = "tickey";
	public static final String SECRET_KEY = "secretkey";
	public static final String HEAD_URL = "headurl";
	public static final String IS_DEFAULT = "isdefault";
	public static final String LAST_LOGIN = "lastlogin";

	public static String getCreatSQL() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
		stringBuffer.append(PRIMARY_KEY + " INTEGER PRIMARY KEY,");
		stringBuffer.append(UID + " INTEGER,");
		// UNIQUE ON CONFLICT REPLACE makes an insert with an existing account value delete the old
		// row and store the new one, so each account value appears at most once.
		stringBuffer.append(ACCOUNT
				+ " TEXT UNIQUE ON CONFLICT REPLACE,");
		stringBuffer.append(PASSWORD + " TEXT,");
		stringBuffer.append(USER_NAME + " TEXT,");
		stringBuffer.append(SESSION + " TEXT,");
		stringBuffer.append(TICKET + " TEXT,");
		stringBuffer.append(SECRET_KEY + " TEXT,");
		stringBuffer.append(HEAD_URL + " TEXT,");
		stringBuffer.append(IS_DEFAULT + " INTEGER,");
		// The last column has no trailing comma, so any column added after it must add the comma
		// here.
		stringBuffer.append(LAST_LOGIN + " INTEGER");

		stringBuffer.append(");");

		return stringBuffer.toString();
	}
}
