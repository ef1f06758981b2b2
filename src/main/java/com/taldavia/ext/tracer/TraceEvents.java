/*
 * Sends tracer events to the EventTracer singleton, each tagged with HallApp.sessionId: a page
 * leave with no params, a page show whose params go through toJson, and a game action keyed by sub
 * id.
 */
package com.taldavia.ext.tracer;

import android.content.Context;

import com.taldavia.ext.HallApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Page visits (shown with its params, left) and a game's install events.
 */
public class TraceEvents {

	public static void trackPage(Context context, String page) {
		EventTracer.getInstance().write(page, "page_leave", null, HallApp.sessionId);
	}

	public static void trackPageParams(Context context, String page, Map<String, String> params) {
		EventTracer.getInstance().write(page, "page_show", EventTracer.toJson(params), HallApp.sessionId);
	}

	public static void trackEvent(Context context, String subId, String action) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subId", subId);
		// The page comes from pageOf(context) here, while the other two methods take it from the
		// caller; the sub id is the only entry in the params map.
		EventTracer.getInstance().write(EventTracer.pageOf(context), action, EventTracer.toJson(params), HallApp.sessionId);
	}
}
