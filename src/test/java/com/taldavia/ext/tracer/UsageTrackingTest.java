/*
 * Opens the page for the hallplayed URI with a "pagefrom" extra, pauses it, and reads back the
 * rows stored in logtrace. events keeps only rows for the given page that carry the current
 * session id and a positive time. It renders each one as the event name, a space, and the pagefrom
 * param or empty text.
 */
package com.taldavia.ext.tracer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taldavia.ext.HallApp;
import com.taldavia.ext.Host;
import com.taldavia.ext.db.LogTrace;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Job 24: opening and leaving a page lands in logtrace with the session id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsageTrackingTest {

	private static List<String> events(String page) throws Exception {
		List<String> out = new ArrayList<String>();
		for (LogTrace row : HallApp.getInstance().getDbHelper().getLogDao().queryForAll()) {
			JSONObject log = new JSONObject(row.getLog());
			if (page.equals(log.optString("page")) && HallApp.sessionId.equals(log.getString("session"))
					&& log.getLong("time") > 0) {
				JSONObject params = log.optJSONObject("params");
				// A row without params, such as page_show, gives "page_show " with a trailing
				// space, which is the form the assertion looks for.
				out.add(log.getString("event") + " " + (params == null ? "" : params.optString("pagefrom")));
			}
		}
		return out;
	}

	@Test
	public void trackedPageLandsInLogtraceWithTheSessionId() throws Exception {
		Host.boot();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hallplayed://")).putExtra("pagefrom", "main");
		// Host.resolve picks the activity class that handles the view intent, and the controller
		// builds that class with the same intent.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Host.resolve(intent), intent).setup();
		// The 1.5 s settle lets the show and open rows be written before pause adds page_leave.
		Host.settle(1500);
		c.pause();
		// The page name the rows are filtered by comes from initLayout on the shown activity.
		String page = ((com.taldavia.ext.app.GameHallBaseActivity) c.get()).initLayout();
		List<String> events = events(page);
		assertTrue(events.toString(), events.contains("page_show ") && events.contains("open main")
				&& events.contains("page_leave "));
	}
}
