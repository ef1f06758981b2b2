/*
 * Reads the primary external storage state and tells mounted read-write apart from mounted
 * read-only; any other state gives false from both.
 */
package com.taldavia.ext.utils;

import android.os.Environment;

/**
 * External storage state.
 */
public class StorageUtils {

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExternalStorageReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}
}
