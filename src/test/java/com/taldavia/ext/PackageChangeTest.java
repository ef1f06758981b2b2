/*
 * Exercises the app's handling of package installs and removals under Robolectric. install
 * registers a package in the shadow package manager with a launcher activity, then delivers the
 * package broadcast. The tests poll the shared LocalGameManager singleton until the game appears.
 * The first test expects the game, its stored row, a played row and at least one local
 * "localapp.change" broadcast. The second checks the upgrade flag per version code, checks that
 * only two of three installs become games, and checks that a removal drops only the removed game.
 * Each test calls Host.boot before any other Host or singleton use.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.model.LocalGameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {

	/** Installs a launchable package and sends the package broadcast to the receivers the manifest names. */
	static void install(String pkg, int versionCode) {
		// Everything below goes through the shadow of the app's own package manager, so the
		// installed package is visible only inside this test's Robolectric environment.
		ShadowPackageManager spm = shadowOf(Host.app().getPackageManager());
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = "v" + versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		spm.installPackage(pi);
		// The activity name only has to be unique per package; what matters is the MAIN/LAUNCHER
		// filter added to it below, so launcher queries resolve the package.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		spm.addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(main, f);
		// The broadcast goes out only after the package, activity and filter are registered, so a
		// receiver that queries the package manager finds all of them.
		packageEvent(Intent.ACTION_PACKAGE_ADDED, pkg);
	}

	/** Robolectric leaves the data scheme out of a manifest receiver's filter, so each resolved receiver is named. */
	static void packageEvent(String action, String pkg) {
		// The "package:" URI carries the package name as its scheme-specific part, the form
		// Android uses for package broadcasts.
		Intent i = new Intent(action, Uri.parse("package:" + pkg));
		for (ResolveInfo ri : Host.app().getPackageManager().queryBroadcastReceivers(i, 0)) {
			// Each copy keeps the action and package URI of i and only gains an explicit class, so
			// every resolved receiver gets its own delivery.
			Host.app().sendBroadcast(new Intent(i).setClassName(Host.app(), ri.activityInfo.name));
		}
	}

	static LocalGame waitForGame(String subId) {
		// Polls for up to 10 seconds of wall time, letting the app run 100 ms per round; if the
		// game never shows up the result is null and the caller's assert fails.
		long end = System.currentTimeMillis() + 10000;
		while (LocalGameManager.getInstance().getGame(subId) == null && System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		// Gives work queued after the game appears 200 ms more before the final lookup.
		Host.settle(200);
		return LocalGameManager.getInstance().getGame(subId);
	}

	@Test
	public void installedGameIsReportedStoredPlayedAndBroadcast() throws Exception {
		Host.boot();
		// A one-element array lets the anonymous receiver count deliveries, since a local captured
		// by it cannot be reassigned.
		final int[] changes = new int[1];
		LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes[0]++;
			}
		}, new IntentFilter("com.taldavia.ext.localapp.change"));
		install("com.example.game.starrunner", 11);
		// The test expects sub id "1001" to be the one that belongs to this package.
		LocalGame game = waitForGame("1001");
		assertNotNull(game);
		assertEquals("com.example.game.starrunner", game.getPkgName());
		assertNotNull(HallApp.getInstance().getDbHelper().getLocalGameDao().queryForId("1001"));
		assertNotNull(HallApp.getInstance().getDbHelper().getPlayedDao().queryForId("1001"));
		// Only at least one change broadcast is required, not exactly one.
		assertTrue(changes[0] > 0);
	}

	/** autoUpdate.do flags a lower version code for upgrade, not an equal one; removal forgets the game. */
	@Test
	public void upgradeFlagsFollowTheVersionCodeAndRemovalForgets() throws Exception {
		Host.boot();
		install("com.example.game.starrunner", 11);
		// The test expects this package to show up as "1002", while the third package is expected
		// not to become a game at all.
		install("com.example.game.puzzlegarden", 5);
		install("com.example.not.agame", 1);
		assertTrue(waitForGame("1001").isUpgrade());
		assertFalse(waitForGame("1002").isUpgrade());
		// Two rows from three installs: the non-game package must not be stored.
		assertEquals(2, HallApp.getInstance().getDbHelper().getLocalGameDao().countOf());

		// The package is deleted from the package manager before the removal broadcast, as in a
		// real uninstall, so a receiver that looks it up no longer finds it.
		shadowOf(Host.app().getPackageManager()).deletePackage("com.example.game.starrunner");
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.game.starrunner");
		// There is nothing to poll for a disappearance, so the test waits a fixed second before
		// checking.
		Host.settle(1000);
		assertNull(LocalGameManager.getInstance().getGame("1001"));
		assertNull(HallApp.getInstance().getDbHelper().getPlayedDao().queryForId("1001"));
		// Removing one package must leave the other game in place.
		assertNotNull(LocalGameManager.getInstance().getGame("1002"));
	}
}
