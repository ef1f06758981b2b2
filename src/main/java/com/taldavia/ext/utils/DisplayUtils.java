/*
 * Converts dp to pixels for the given display metrics; the int cast truncates, so 1.5 px becomes
 * 1.
 */
package com.taldavia.ext.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

	public static int dpToPx(float dp, DisplayMetrics metrics) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
}
