package com.taldavia.ext.tracer;

import android.content.Context;

import com.taldavia.ext.HallApp;

/**
 * Click and action events of a page, tracked in the current session.
 */
public class EventTracer {

	public static void trackEvent(Context context, String event) {
		EventTracer2.getInstance().trackEvent(EventTracer2.pageOf(context), event, null, null, null, null, HallApp.sessionId);
	}

	/**
	 * name is the game's name, source where the page was opened from, extra any further note.
	 */
	public static void trackEventDetail(Context context, String event, String name, String source, String subId, String extra) {
		EventTracer2.getInstance().trackEvent(EventTracer2.pageOf(context), event, name, source, subId, extra, HallApp.sessionId);
	}
}
