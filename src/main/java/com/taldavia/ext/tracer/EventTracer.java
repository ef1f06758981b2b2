package com.taldavia.ext.tracer;

import android.content.Context;

import com.taldavia.ext.HallApp;
import com.taldavia.ext.app.GameHallBaseActivity;
import com.taldavia.ext.db.LogTrace;

import java.util.Map;

import org.json.JSONObject;

/**
 * Click and action events of a page, tracked in the current session. Writes tracked events into
 * the logtrace table, one JSON text per event: its name, page, parameters, session id and time.
 * The other tracers hand their events to it.
 */
public class EventTracer {

	private static EventTracer instance;

	public static synchronized EventTracer getInstance() {
		if (instance == null) {
			instance = new EventTracer();
		}
		return instance;
	}

	public static void trackEvent(Context context, String event) {
		getInstance().trackEvent(pageOf(context), event, null, null, null, null, HallApp.sessionId);
	}

	/**
	 * name is the game's name, source where the page was opened from, extra any further note.
	 */
	public static void trackEventDetail(Context context, String event, String name, String source, String subId, String extra) {
		getInstance().trackEvent(pageOf(context), event, name, source, subId, extra, HallApp.sessionId);
	}

	public void trackEvent(String page, String event, String name, String source, String subId, String extra, String sessionId) {
		JSONObject params = new JSONObject();
		try {
			params.put("name", name);
			params.put("source", source);
			params.put("subId", subId);
			params.put("extra", extra);
		} catch (Exception e) {
		}
		write(page, event, params, sessionId);
	}

	/**
	 * The page name of a hall activity; otherwise the context's class name.
	 */
	static String pageOf(Context context) {
		if (context instanceof GameHallBaseActivity) {
			return ((GameHallBaseActivity) context).initLayout();
		}
		return context == null ? null : context.getClass().getName();
	}

	static JSONObject toJson(Map<String, String> params) {
		JSONObject json = new JSONObject();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
					json.put(entry.getKey(), entry.getValue());
				} catch (Exception e) {
				}
			}
		}
		return json;
	}

	/**
	 * Never throws; an event that cannot be stored is dropped.
	 */
	void write(String page, String event, JSONObject params, String sessionId) {
		try {
			JSONObject log = new JSONObject();
			log.put("event", event);
			log.put("page", page);
			log.put("params", params);
			log.put("session", sessionId);
			log.put("time", System.currentTimeMillis());
			HallApp.getInstance().getDbHelper().getLogDao().create(new LogTrace(log.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
