/*
 * Keeps the users who have logged in, one row each in the account table, through the database
 * helper. addUser writes the login id into both the uid and account columns and stamps the current
 * time in milliseconds as the last login. getUser queries by uid and rebuilds a User from the row
 * through a Member. A stored user therefore comes back with the same id, nick and head image.
 */
package com.talsalin.gamepea.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talsalin.gamepea.dao.helper.GamePeaDataBaseHelper;
import com.talsalin.gamepea.dao.tablemodel.AccountModel;
import com.talsalin.gamepea.domain.Member;
import com.talsalin.gamepea.domain.User;

/**
 * 登录过的用户, 存在 GamePea.db 的 account 表
 */
public class UserDB {

	private GamePeaDataBaseHelper helper;

	public UserDB(Context context) {
		helper = new GamePeaDataBaseHelper(context);
	}

	/**
	 * No lookup comes first, so adding the same user twice goes straight to insert with a second
	 * row.
	 */
	public void addUser(User user) {
		ContentValues values = new ContentValues();
		values.put(AccountModel.UID, user.getLogingUserId());
		values.put(AccountModel.ACCOUNT, user.getLogingUserId());
		values.put(AccountModel.USER_NAME, user.getNick());
		values.put(AccountModel.HEAD_URL, user.getHeadUrl());
		values.put(AccountModel.LAST_LOGIN, System.currentTimeMillis());
		helper.getWritableDatabase().insert(AccountModel.TABLE_NAME, null, values);
	}

	/**
	 * 没有这个用户时返回 null
	 */
	public User getUser(String loginUserId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(AccountModel.TABLE_NAME, null, AccountModel.UID + "=?",
				new String[] { loginUserId }, null, null, null);
		User user = null;
		// Only the first matching row is read; an empty result leaves user null.
		if (cursor.moveToFirst()) {
			// The row holds no email or password, and the User constructor reads only id, nick and
			// image, so both stay null.
			Member member = new Member(null, null);
			member.setId(cursor.getInt(cursor.getColumnIndex(AccountModel.UID)));
			member.setNick(cursor.getString(cursor.getColumnIndex(AccountModel.USER_NAME)));
			member.setUserimage(cursor.getString(cursor.getColumnIndex(AccountModel.HEAD_URL)));
			user = new User(member);
		}
		cursor.close();
		return user;
	}
}
