package com.lansatec.android.thermostorage;

import android.util.Log;

/**
 * デバッグログ出力
 */
public class LogUtil {

	private static final String TAG = "ThermoStorage";

	/**
	 * Writes a debug line only in debug builds.
	 *
	 * @param message 出力する文字列
	 */
	public static void d(String message) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, message);
		}
	}
}
