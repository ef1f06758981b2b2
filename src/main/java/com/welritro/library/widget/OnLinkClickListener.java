/*
 * Receives the view and the span's text when a link is clicked.
 */
package com.welritro.library.widget;

import android.view.View;

public interface OnLinkClickListener {

	void onLinkClick(View v, String args);
}
