/*
 * Opens the GamePea.db SQLite database at version 1 and creates the account and picture tables
 * from the SQL their model classes build. An upgrade drops both tables and recreates them, so any
 * stored rows are lost.
 */
package com.talsalin.gamepea.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsalin.gamepea.dao.tablemodel.AccountModel;
import com.talsalin.gamepea.dao.tablemodel.PictureModel;

public class GamePeaDataBaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "GamePea.db";
	public static final int DATABASE_VERSION = 1;

	public GamePeaDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AccountModel.getCreatSQL());
		db.execSQL(PictureModel.getCreateSql());
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + AccountModel.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PictureModel.TABLE_NAME);
		// Recreating through onCreate keeps the schema defined in one place; both CREATE
		// statements use IF NOT EXISTS.
		this.onCreate(db);
	}
}
