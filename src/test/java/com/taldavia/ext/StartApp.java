/*
 * Builds a launcher intent, or an ACTION_VIEW intent when start.uri is set, prints where
 * Host.resolve sends it, and opens it. It waits start.wait milliseconds (3000 by default) and
 * presses each listed key. After another second it prints the screen's texts, optionally a view
 * tree, the focused view and the started intents. Last, it renders the decor view into the PNG.
 */
package com.taldavia.ext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens the launcher, or the activity that -Dstart.uri opens through
 * the manifest, presses the keys of -Dstart.keys (e.g. DPAD_DOWN,DPAD_RIGHT,ENTER), prints what the
 * screen shows and saves target/screen.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HallApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * getId() > 0 skips views with no id; an id that has no resource entry makes
	 * getResourceEntryName throw, and the fallback prints the raw id after "#".
	 */
	private static String name(View v) {
		try {
			return v.getClass().getSimpleName() + " "
					+ (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "");
		} catch (RuntimeException e) {
			return v.getClass().getSimpleName() + " #" + v.getId();
		}
	}

	private static void dump(View v, String indent) {
		// Each line shows visibility, " LR" while a layout is still requested, and left,top then
		// width x height; children are indented two spaces per level.
		System.out.println(indent + name(v) + " vis=" + v.getVisibility()
				+ (v.isLayoutRequested() ? " LR" : "") + " [" + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight() + "]");
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void start() throws Exception {
		Host.boot();
		// An empty default means no URI was given, and the launcher of this package is opened.
		String uri = System.getProperty("start.uri", "");
		Intent intent;
		if (uri.length() == 0) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(Host.app().getPackageName());
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}
		System.out.println("== start: " + intent + " -> " + Host.resolve(intent));
		Activity a = Host.open(intent);
		// Long.getLong reads the system property "start.wait" as milliseconds, falling back to
		// 3000.
		Host.settle(Long.getLong("start.wait", 3000L));
		for (String key : System.getProperty("start.keys", "").split(",")) {
			if (key.trim().length() > 0) {
				// A name such as "DPAD_DOWN" becomes "KEYCODE_DPAD_DOWN", then its key code;
				// blanks between commas are skipped above.
				Host.press(a, KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()));
				System.out.println("== pressed " + key.trim());
			}
		}
		Host.settle(1000);
		View root = a.getWindow().getDecorView();
		System.out.println("== screen: " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
		for (String t : Host.texts(root)) {
			System.out.println("   text: " + t);
		}
		// Boolean.getBoolean is true only when the property "start.tree" equals "true", ignoring
		// case.
		if (Boolean.getBoolean("start.tree")) {
			dump(root, "");
		}
		View f = root.findFocus();
		System.out.println("== focused: " + (f == null ? "none" : name(f)));
		for (Intent i : Host.startedActivities()) {
			System.out.println("== started: " + i);
		}
		// The bitmap takes the decor view's size, so the window must have been laid out; a zero
		// width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		File out = new File("target/screen.png");
		FileOutputStream s = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, s);
		s.close();
		System.out.println("== saved " + out.getAbsolutePath());
	}
}
