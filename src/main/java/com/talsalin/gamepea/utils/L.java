/*
 * Thin wrappers over android.util.Log: the one-argument forms use the fixed tag, and
 * String.valueOf turns a null message into "null".
 */
package com.talsalin.gamepea.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "GamePea";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
