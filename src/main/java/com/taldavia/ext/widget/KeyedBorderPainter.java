/*
 * A BorderPainter with a shared static map from string keys to painters. The constructors here add
 * no entries to that map.
 */
package com.taldavia.ext.widget;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class KeyedBorderPainter extends BorderPainter {
	public static Map<String, KeyedBorderPainter> painters = new HashMap<String, KeyedBorderPainter>();

	public KeyedBorderPainter(View targetView) {
		super(targetView);
	}
	
	public KeyedBorderPainter(View targetView, int drawableRes) {
		super(targetView, drawableRes);
	}
}
