/*
 * Returns the view a border should surround; VerticalIconView returns its icon.
 */
package com.taldavia.ext.widget;

import android.view.View;

public interface ViewBorderProvider {
	public View getViewBorder();
}
