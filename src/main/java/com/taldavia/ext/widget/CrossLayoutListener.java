/*
 * Callbacks for a transition between two CrossLayout pages: start, integer progress updates, then
 * end.
 */
package com.taldavia.ext.widget;

public interface CrossLayoutListener {
	public void onTransitionStart(CrossLayout.Page start, CrossLayout.Page end);
	public void onTransitionProgress(CrossLayout.Page start, CrossLayout.Page end, int progress);
	public void onTransitionEnd(CrossLayout.Page start, CrossLayout.Page end);
}
