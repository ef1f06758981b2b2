package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ry.gamecenter.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageListTest {

	/** Installs a launchable package and waits until the app knows it as a local game. */
	static void install(String pkg, String subId) {
		PackageChangeTest.install(pkg, 1);
		// waitForGame returns null when the app did not link the package to subId in time, and the
		// message names that id.
		assertTrue("installed " + subId, PackageChangeTest.waitForGame(subId) != null);
	}

	@Test
	public void installedGamesAreListedAndOpenTheirDetailPage() {
		Host.boot();
		install("com.example.game.starrunner", "1001");
		install("com.example.game.kartrally", "1003");
		Activity a = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallmanage://")));
		ViewGroup list = (ViewGroup) a.findViewById(R.id.played_listview);
		// Two installs must give two rows.
		assertEquals(2, list.getChildCount());
		// The row order is not fixed, so the first title may be either game, and the expected sub
		// id below is chosen from it.
		String title = Host.texts(a.findViewById(R.id.game_title)).get(0);
		assertTrue(title, title.equals("Star Runner") || title.equals("Kart Rally"));

		Host.press(a, KeyEvent.KEYCODE_ENTER);
		List<Intent> started = Host.startedActivities();
		assertEquals(1, started.size());
		String subId = title.equals("Star Runner") ? "1001" : "1003";
		assertEquals("hallgame://" + subId, started.get(0).getDataString());
		// The start carries the manage URI in its page extra.
		assertEquals("hallmanage://", started.get(0).getStringExtra("page"));

		// a removed package leaves the list at once
		shadowOf(Host.app().getPackageManager()).deletePackage("com.example.game.kartrally");
		PackageChangeTest.packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.kartrally");
		Host.settle(1000);
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void noInstalledGameShowsTheEmptyText() {
		Host.boot();
		Activity a = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallmanage://")));
		assertTrue(Host.texts(a.getWindow().getDecorView()).contains("还没有安装游戏"));
	}
}
