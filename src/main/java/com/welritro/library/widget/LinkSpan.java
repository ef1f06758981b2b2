/*
 * Clickable span that passes its stored text and the clicked view to the listener; with no
 * listener a click does nothing.
 */
package com.welritro.library.widget;

import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
	private OnLinkClickListener listener;
	private String text;

	LinkSpan(String text, OnLinkClickListener listener) {
		this.text = text;
		this.listener = listener;
	}

	/**
	 * Swaps the listener while keeping the same text.
	 */
	public void setListener(OnLinkClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onLinkClick(widget, text);
		}
	}

}
