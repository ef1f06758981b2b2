/*
 * Callbacks a loader uses to show progress and then the outcome, with messages keyed by status.
 */
package com.welritro.library.widget;

import java.util.Map;

import unnamed.LoadStatus;

public interface LoadStateListener {
	void showLoading(boolean fromCache);
	void showResult(boolean fromCache, Map<LoadStatus, String> messages, LoadStatus status);
}
