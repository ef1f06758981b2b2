/*
 * Divides a byte count by 1024 until it falls under 1024 or the unit reaches TB, then formats it
 * in the resources' locale.
 */
package com.taldavia.ext.utils;

import android.content.res.Resources;

/**
 * Byte counts as short text, e.g. "512B", "1.50KB", "23.40MB".
 */
public class ByteFormatter {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static String formatByteSize(Resources res, long size) {
		float value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Bytes print whole and other units with two decimals: 1536 divides once to 1.5, giving
		// 1.50KB.
		return String.format(res.getConfiguration().locale, unit == 0 ? "%.0f%s" : "%.2f%s", value, UNITS[unit]);
	}
}
