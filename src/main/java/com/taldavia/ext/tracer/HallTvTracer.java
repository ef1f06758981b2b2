/*
 * Records the opening and closing of hall pages: a lazily created singleton turns each call into
 * an open or close event with a pagefrom parameter and hands it to EventTracer's write under the
 * current session id.
 */
package com.taldavia.ext.tracer;

import android.content.Context;

import com.taldavia.ext.HallApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Opening of the hall's activities and the close of the session.
 */
public class HallTvTracer {

	private static HallTvTracer instance;

	/**
	 * Synchronized so that two threads calling it first cannot create two instances.
	 */
	public static synchronized HallTvTracer getInstance() {
		if (instance == null) {
			instance = new HallTvTracer();
		}
		return instance;
	}

	public void trackOpen(String pagefrom, Context context) {
		track("open", pagefrom, context);
	}

	public void trackClose(String pagefrom, Context context) {
		track("close", pagefrom, context);
	}

	private void track(String event, String pagefrom, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pagefrom", pagefrom);
		EventTracer.getInstance().write(EventTracer.pageOf(context), event, EventTracer.toJson(params), HallApp.sessionId);
	}
}
