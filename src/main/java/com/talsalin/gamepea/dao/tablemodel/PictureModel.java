/*
 * Names the picture table's columns and builds its CREATE TABLE statement; the _ID key column name
 * comes from the implemented columns interface, not from a field declared here.
 */
package com.talsalin.gamepea.dao.tablemodel;

import android.provider.SyncStateContract;

public class PictureModel implements SyncStateContract.Columns {
	public static final String TABLE_NAME = "picture";
	public static final String URL = "url";
	public static final String _DATA = "_data";
	public static final String SIZE = "size";

	public static String getCreateSql() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (");
		stringBuffer.append(_ID + " INTEGER PRIMARY KEY,");
		// Each url keeps one row; inserting a repeated url replaces the earlier row.
		stringBuffer.append(URL + " TEXT UNIQUE ON CONFLICT REPLACE,");
		stringBuffer.append(_DATA+" TEXT,");
		stringBuffer.append(SIZE+" INTEGER");
		stringBuffer.append(");");

		return stringBuffer.toString();
	}

}
