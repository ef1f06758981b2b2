/*
 * Notified by PushManager after pushes are marked read or deleted.
 */
package com.taldavia.ext.push;

public interface PushRefreshListener {

	void onRefresh();
}
