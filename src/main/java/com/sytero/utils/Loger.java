/*
 * Static logging under one fixed tag; String.valueOf turns a null message into the text "null"
 * before logging.
 */
package com.sytero.utils;

import android.util.Log;

/**
 * 日志
 */
public class Loger {

	private static final String TAG = "Loger";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
