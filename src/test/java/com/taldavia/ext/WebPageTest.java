/*
 * Builds a bare host activity and gives an ImageGroup an image whose link is an http URL, then
 * clicks it. The recorded intent is then opened to check which activity it resolves to, which page
 * that activity loads, and that Back finishes it.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.welritro.library.widget.ImageGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: an ImageGroup with an http:// link opens WebKitActivity on that page; Back closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

	@Test
	public void httpLinkOpensTheWebPage() throws Exception {
		Host.boot();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ImageGroup group = new ImageGroup(host);
		group.loadImage(new ImageGroup.ImageInfo("http://api.service.example/news.html", null), null, 0);
		group.performClick();
		Intent i = Host.startedActivities().get(0);
		// The click only records the intent, so Host.open turns it into a running activity.
		Activity page = Host.open(i);
		assertEquals("com.welritro.library.app.WebKitActivity", page.getClass().getName());
		assertEquals("http://api.service.example/news.html", WebGameTest.loaded(page));
		Host.press(page, KeyEvent.KEYCODE_BACK);
		assertTrue(page.isFinishing());
	}
}
