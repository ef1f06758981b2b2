/*
 * Opens WekitH5Activity from hallwebgame and hallwebgames URIs and from a "url" extra, and reads
 * back the URL its WebView last loaded through Robolectric's shadow. The expected URLs show the
 * mapping: hallwebgame becomes http, hallwebgames becomes https, and each URL gets fromapk=xishuai
 * added with "&" after an existing query or "?" where there is none. The second test reads two
 * settings of the same WebView.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taldavia.ext.act.WekitH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppResources.Ids;

/** Job 20: a hallwebgame URI or a tile's "url" opens WekitH5Activity on the game's web page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebGameTest {

	/**
	 * WebPageTest reuses this helper, since WebKitActivity's view also has the webkit id.
	 */
	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(Ids.webkit)).getLastLoadedUrl();
	}

	@Test
	public void loadsTheGamePageWithTheAppMark() throws Exception {
		Host.boot();
		// This URL already has "id=3" as its query, so the mark joins it with "&"; the two below
		// have none and take "?".
		assertEquals("http://api.service.example/h5/game.html?id=3&fromapk=xishuai", loaded(Host.open(
				new Intent(Intent.ACTION_VIEW, Uri.parse("hallwebgame://api.service.example/h5/game.html?id=3")))));
		assertEquals("https://api.service.example/h5/?fromapk=xishuai", loaded(Host.open(
				new Intent(Intent.ACTION_VIEW, Uri.parse("hallwebgames://api.service.example/h5/")))));
		assertEquals("http://api.service.example/h5/tile.html?fromapk=xishuai", loaded(Host.open(
				new Intent(Host.app(), WekitH5Activity.class).putExtra("url", "http://api.service.example/h5/tile.html"))));
		// an intent with neither url nor data closes the page
		assertEquals(true, Host.open(new Intent(Host.app(), WekitH5Activity.class)).isFinishing());
	}

	@Test
	public void pageKeepsNoPasswordAndOpensNewWindowLinksInPlace() throws Exception {
		Host.boot();
		Activity a = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallwebgame://api.service.example/h5/game.html?id=3")));
		// The settings are read from the same view once the activity has been opened and set it
		// up.
		WebSettings settings = ((WebView) a.findViewById(Ids.webkit)).getSettings();
		assertFalse(settings.getSavePassword());
		// no window is made for a new-window link, so the page itself follows it
		assertFalse(settings.supportMultipleWindows());
	}
}
