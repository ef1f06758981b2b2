/*
 * PushManager calls this after the refresh listener, on read-marking or deletion.
 */
package com.taldavia.ext.push;

public interface PushUpdateListener {

	void onUpdate();
}
