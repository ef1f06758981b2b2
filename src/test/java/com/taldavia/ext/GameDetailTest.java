package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.act.detail.DetailFragment;
import com.taldavia.ext.db.GameHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

	static Activity detail(String subId) {
		// The sub id forms the URI's host part; the extra 500 ms after Host.open's own wait lets
		// the detail request and its views land.
		Activity a = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallgame://" + subId)));
		Host.settle(500);
		return a;
	}

	@Test
	public void detailPageShowsTheGameFromTheServer() {
		Host.boot();
		Activity a = detail("1001");
		List<String> texts = Host.texts(a.getWindow().getDecorView());
		// containsAll, not equality, because only these texts are fixed, not the rest of the page
		// or its order.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Star Runner", "当前版本：1.2.0",
				"类型：Action", "下载次数：9000", "资费：免费", "开发商：Example Studio 1", "下载安装",
				"Run across the stars, dodge the meteors and collect the gems.", "完整介绍")));
		// The first DOWN from the initial focus must land on the download button.
		Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.id.new_detail_game_download, a.getWindow().getDecorView().findFocus().getId());
	}

	/** The game table caches each detail; an id the server does not know shows the cached row or the error panel. */
	@Test
	public void detailIsCachedAndAnUnknownIdShowsTheError() throws Exception {
		Host.boot();
		// Opening 1002 is enough to fill the cache; the row is then read back by id straight from
		// the game table.
		detail("1002");
		assertEquals("Puzzle Garden", HallApp.getInstance().getDbHelper().getGameDao().queryForId("1002").getName());

		// 9999 is neither known to the server nor cached, so the empty view shows and the error
		// text is the only visible text.
		Activity unknown = detail("9999");
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.view_empty).getVisibility());
		assertEquals("[未知错误]", Host.texts(unknown.getWindow().getDecorView()).toString());

		// a cached game without screenshots: focus leaves the buttons without a screenshot to go to
		HallApp.getInstance().getDbHelper().getGameDao().createOrUpdate(GameHolder.parse(new JSONObject(
				"{\"subId\":\"9001\",\"name\":\"Bare Game\",\"sort\":\"Game\",\"previewMap\":\"[]\"}")));
		Activity cached = detail("9001");
		View root = cached.getWindow().getDecorView();
		assertTrue(Host.texts(root).contains("Bare Game"));
		assertFalse(Host.texts(root).contains("未知错误"));
		// Two DOWN presses must reach the full-introduction button, so focus passes over the empty
		// screenshot area; one UP then returns to the download button.
		Host.press(cached, KeyEvent.KEYCODE_DPAD_DOWN);
		Host.press(cached, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.id.new_detail_game_Complete_introduction_button, root.findFocus().getId());
		Host.press(cached, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(R.id.new_detail_game_download, root.findFocus().getId());
	}

	/** The older detail fragment, opened with neither a sub_id nor a data URI, starts and closes without a game. */
	@Test
	public void olderDetailWithoutAnIdOpensAndCloses() {
		Host.boot();
		// setup runs the activity to resumed before the fragment is added, so the fragment starts
		// with no arguments and no intent data.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DetailFragment()).commit();
		Host.settle(300);
		// The pager view must exist even without a game, and the full pause, stop and destroy must
		// not throw.
		assertTrue(c.get().findViewById(R.id.detail_pager) != null);
		c.pause().stop().destroy();
	}

	/** The open button of an installed game launches it and records it as played, and only then. */
	@Test
	public void openButtonLaunchesTheGameAndRecordsThePlay() throws Exception {
		Host.boot();
		String pkg = "com.example.game.starrunner";
		// Installs the package and waits until the app maps it to game 1001, so the detail page
		// offers the open button.
		PackageChangeTest.install(pkg, 11);
		PackageChangeTest.waitForGame("1001");
		Activity a = detail("1001");
		// Drains starts left by earlier steps, so the click's intent is the only one counted
		// below.
		Host.startedActivities();
		// The play count before the click; queryForId must already find a row for 1001 here.
		int played = HallApp.getInstance().getDbHelper().getPlayedDao().queryForId("1001").getCount();

		a.findViewById(R.id.new_detail_game_open).performClick();
		List<Intent> started = Host.startedActivities();
		assertEquals(1, started.size());
		assertEquals(pkg, started.get(0).getComponent().getPackageName());
		assertEquals(played + 1, HallApp.getInstance().getDbHelper().getPlayedDao().queryForId("1001").getCount());

		// without a launch intent nothing starts and no play is recorded
		shadowOf(Host.app().getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
		// The second click starts nothing and leaves the count at the value after the first click.
		a.findViewById(R.id.new_detail_game_open).performClick();
		assertTrue(Host.startedActivities().isEmpty());
		assertEquals(played + 1, HallApp.getInstance().getDbHelper().getPlayedDao().queryForId("1001").getCount());
	}
}
