/*
 * Runs two checks driven by the build's resources. The first inflates every field of R.layout into
 * a throwaway parent, collecting each failure by name so one run reports them all. The second
 * resolves a table of scheme URIs, plus the launcher intent, through Host.resolve against the
 * activities the manifest declares.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.act.DetailDescriptionActivity;
import com.taldavia.ext.act.DetailDisplayScreenshootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates, and every scheme the code opens reaches its activity through the manifest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

	/**
	 * Scans the compiled layout XML for a fragment start tag without inflating it; the parser is
	 * closed in finally, also on the early return.
	 */
	private static boolean hasFragment(Activity a, int id) throws Exception {
		XmlResourceParser p = a.getResources().getLayout(id);
		try {
			for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
				if (t == XmlPullParser.START_TAG && p.getName().equals("fragment")) {
					return true;
				}
			}
			return false;
		} finally {
			p.close();
		}
	}

	private static ViewGroup content(Activity a) {
		return (ViewGroup) a.findViewById(android.R.id.content);
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Host.boot();
		FragmentActivity shared = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<String> failed = new ArrayList<String>();
		int n = 0;
		// Every public static int field of R.layout is a layout id, so reflection reaches all of
		// them without a hand-kept list.
		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			// Throwable is caught so an Error raised while inflating is recorded as well and the
			// loop goes on to the next layout.
			try {
				ViewGroup parent;
				// these fragments read their own activity, which inflates their layout
				if (f.getName().equals("act_detail_description")) {
					// This screen needs the "gameName" extra to build; setup runs the whole
					// create-start-resume cycle.
					parent = content(Robolectric.buildActivity(DetailDescriptionActivity.class,
							new Intent().putExtra("gameName", "Game")).setup().get());
				} else if (f.getName().equals("act_detail_screenshoot")) {
					parent = content(Robolectric.buildActivity(DetailDisplayScreenshootActivity.class, new Intent().putExtra(
							"screenshoots", new String[] { "http://api.service.example/img/1.png" })).setup().get());
				} else {
					// a fragment is added once per host, so each layout with fragments gets its own
					FragmentActivity a = hasFragment(shared, id)
							? Robolectric.buildActivity(FragmentActivity.class).setup().get() : shared;
					// Inflating with attachToRoot true puts the layout's views into parent, so its
					// child count shows whether anything was built.
					parent = new FrameLayout(a);
					a.getLayoutInflater().inflate(id, parent, true);
				}
				// A layout that inflates to nothing counts as a failure, too.
				assertTrue(parent.getChildCount() > 0);
				n++;
			} catch (Throwable e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		// Comparing with "[]" puts every failed layout name and its exception into the assert
		// message.
		assertEquals("[]", failed.toString());
		// At least 40 successes guard against the loop running over an empty or wrong R class and
		// passing.
		assertTrue(n >= 40);
	}

	@Test
	public void schemesAndLauncherResolve() throws Exception {
		// Each row pairs a URI with the simple name of the activity in com.taldavia.ext.act that
		// must handle it.
		String[][] routes = {
				{ "hallgame://1001", "GameDetailActivity" },
				{ "hallplayed://", "PlayedActivity" },
				{ "hallmanage://", "ManageActivity" },
				{ "hallsubjectlist://1", "TopicGameActivity" },
				{ "hallpush://", "PushActivity" },
				{ "hallpushmqtt://", "MqttPushActivity" },
				{ "hallaccount://", "GameAccountActivity" },
				{ "hallwebgame://api.service.example/g.html", "WekitH5Activity" },
				{ "hallwebgames://api.service.example/g.html", "WekitH5Activity" } };
		for (String[] r : routes) {
			Class<?> c = Host.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(r[0])));
			// A URI that resolves to no activity reports null, with the URI as the failure
			// message.
			assertEquals(r[0], "com.taldavia.ext.act." + r[1], c == null ? null : c.getName());
		}
		// setPackage limits resolution to this app's own launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Host.app().getPackageName());
		assertEquals("com.taldavia.ext.act.MainActivity", Host.resolve(launcher).getName());
	}
}
