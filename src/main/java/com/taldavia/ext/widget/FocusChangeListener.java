/*
 * Callback told when a child view gains or loses focus.
 */
package com.taldavia.ext.widget;

import android.view.View;

public interface FocusChangeListener {
	public void onItemFocusChanged(View child, boolean gainFocus);
}
