/*
 * Stores the logged-in user's fields as strings in one private SharedPreferences file named by the
 * caller; every getter falls back to a default when its key is missing.
 */
package com.talsalin.gamepea.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的信息和设置; 未登录时 loginUserId 为 ""
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		// commit writes at once, so a getter called right after a setter sees the new value.
		sp.edit().putString(key, value).commit();
	}

	public String getLoginUserId() {
		return sp.getString("loginUserId", "");
	}

	public void setLoginUserId(String loginUserId) {
		put("loginUserId", loginUserId);
	}

	public String getNick() {
		return sp.getString("nick", "");
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public String getEmail() {
		return sp.getString("email", "");
	}

	public void setEmail(String email) {
		put("email", email);
	}

	public String getHeadIconUrl() {
		return sp.getString("headIconUrl", "");
	}

	public void setHeadIconUrl(String headIconUrl) {
		put("headIconUrl", headIconUrl);
	}

	public boolean getPullRefreshSound() {
		// Defaults to true while the key has never been written.
		return sp.getBoolean("pullRefreshSound", true);
	}

	public void setServiceGamePackage(String serviceGamePackage) {
		put("serviceGamePackage", serviceGamePackage);
	}
}
