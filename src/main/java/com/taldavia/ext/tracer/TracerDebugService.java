package com.taldavia.ext.tracer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Declared service that GameHallActivity stops when a session ends; it offers no binding.
 */
public class TracerDebugService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
