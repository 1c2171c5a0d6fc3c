/*
 * Tells whether external storage is mounted and where its root is, both read from Environment.
 */
package com.tools;

import android.os.Environment;

/**
 * External storage checks.
 */
public class SdCardUtils {

	public static boolean isSdCardExist() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The root of external storage, without a trailing separator.
	 */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
