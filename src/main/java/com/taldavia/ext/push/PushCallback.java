/*
 * Notifies a caller after PushIconTask stores a push record.
 */
package com.taldavia.ext.push;

public interface PushCallback {

	void onSaved();
}
