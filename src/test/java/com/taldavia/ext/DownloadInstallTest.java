/*
 * Exercises game downloads through DownloadTaskManager and the detail screen's download button.
 * state reads a game's download status from its cache entry and gives null once the entry is gone;
 * waitFor polls it for up to 15 s. The tests cover a download that finishes and goes to the system
 * installer, one that fails and is then cancelled, a cancel before the queued download runs, and a
 * silent install that cannot start.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.download.DownloadTaskManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {

	private static DownloadState state(String subId) {
		DownloadCache c = DownloadTaskManager.getInstance().getBySubId(subId);
		return c == null ? null : DownloadState.parse(c.getSysStatus());
	}

	private static void waitFor(String subId, DownloadState wanted) {
		long end = System.currentTimeMillis() + 15000;
		while (state(subId) != wanted && System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		// On timeout this assert reports the state that was reached instead.
		assertEquals(wanted, state(subId));
	}

	private static String button(Activity a) {
		return ((TextView) a.findViewById(R.id.new_detail_game_download)).getText().toString();
	}

	@Test
	public void installButtonDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		Host.boot();
		Activity a = GameDetailTest.detail("1001");
		// Down moves focus to the download button, and center clicks it.
		Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("1001", DownloadState.FINISH);
		// The short settle lets the finished download reach the installer before the started
		// intents are read.
		Host.settle(300);

		List<Intent> started = Host.startedActivities();
		assertEquals(1, started.size());
		assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
		assertEquals("application/vnd.android.package-archive", started.get(0).getType());
		// The file handed over must have the apk's full size of 1843200 bytes.
		assertEquals(1843200, new File(started.get(0).getData().getPath()).length());
		assertEquals("正在安装", button(a));

		// the package event of the finished install marks it installed
		PackageChangeTest.install("com.example.game.starrunner", 12);
		PackageChangeTest.waitForGame("1001");
		Host.settle(300);
		// Once the game is installed, it has no download entry left.
		assertNull(DownloadTaskManager.getInstance().getBySubId("1001"));
		assertEquals("启动", button(a));
	}

	@Test
	public void failedDownloadIsAnErrorAndCancelRemovesIt() throws Exception {
		Host.boot();
		// Game 9001 is stored with an apk url the download cannot fetch, so it ends in ERROR.
		HallApp.getInstance().getDbHelper().getGameDao().createOrUpdate(GameHolder.parse(new JSONObject(
				"{\"subId\":\"9001\",\"name\":\"Lost Game\",\"sort\":\"Game\",\"path\":\"http://api.service.example/apk/9001.apk\"}")));
		Activity a = GameDetailTest.detail("9001");
		a.findViewById(R.id.new_detail_game_download).performClick();
		// The state is already QUEUE right after the click, before the download thread has failed.
		assertEquals(DownloadState.QUEUE, state("9001"));
		waitFor("9001", DownloadState.ERROR);
		Host.settle(300);
		assertEquals("下载失败", button(a));

		// A click on the failed download cancels it, clearing both the download table and the
		// local_download table and restoring the initial label.
		a.findViewById(R.id.new_detail_game_download).performClick();
		Host.settle(500);
		assertNull(state("9001"));
		assertEquals(0, HallApp.getInstance().getDbHelper().getDownloadDao().countOf());
		assertEquals(0, HallApp.getInstance().getDbHelper().getLocalDownloadDao().countOf());
		assertEquals("下载安装", button(a));
		assertTrue(Host.startedActivities().isEmpty());
	}

	@Test
	public void cancelBeforeTheQueuedDownloadStartsStopsIt() throws Exception {
		Host.boot();
		HallApp.getInstance().getDbHelper().getGameDao().createOrUpdate(GameHolder.parse(new JSONObject(
				"{\"subId\":\"1001\",\"name\":\"Star Runner\",\"sort\":\"Game\",\"path\":\"http://api.service.example/apk/1001.apk\"}")));
		DownloadTaskManager.getInstance().addTaskBySubId("1001");
		DownloadTaskManager.getInstance().cancelBySubId("1001");
		// Cancelling right after adding must leave no row in either table, even after a download
		// thread has had time to run.
		Host.settle(1500);
		assertNull(state("1001"));
		assertEquals(0, HallApp.getInstance().getDbHelper().getDownloadDao().countOf());
		assertEquals(0, HallApp.getInstance().getDbHelper().getLocalDownloadDao().countOf());
	}

	@Test
	public void silentInstallThatCannotStartIsAnInstallError() throws Exception {
		Host.boot();
		// With INSTALL_PACKAGES granted the silent install path is taken; it cannot start, so the
		// state becomes INSTALLERR with reason -110 and no installer activity is launched.
		shadowOf(Host.app()).grantPermissions("android.permission.INSTALL_PACKAGES");
		Activity a = GameDetailTest.detail("1001");
		a.findViewById(R.id.new_detail_game_download).performClick();
		waitFor("1001", DownloadState.INSTALLERR);
		assertEquals(-110, DownloadTaskManager.getInstance().getBySubId("1001").getReason());
		Host.settle(300);
		assertEquals("重试", button(a));
		assertTrue(Host.startedActivities().isEmpty());
	}
}
