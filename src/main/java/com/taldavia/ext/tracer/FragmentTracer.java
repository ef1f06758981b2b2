package com.taldavia.ext.tracer;

import android.support.v4.app.Fragment;

import com.taldavia.ext.HallApp;

/**
 * A fragment shown, tracked with its class name as the page.
 */
public class FragmentTracer {

	public static void trackFragment(Fragment fragment) {
		String page = fragment == null ? null : fragment.getClass().getName();
		EventTracer.getInstance().write(page, "page_show", null, HallApp.sessionId);
	}
}
