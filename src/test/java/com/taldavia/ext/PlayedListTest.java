package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.sys.ThrdPartApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayedListTest {

	/**
	 * Hand-writes transaction FIRST_CALL_TRANSACTION + 4 of IThirdPartApi with the game id as its
	 * only argument. The interface token must match what the service's stub enforces.
	 * readException rethrows any exception the service wrote back, before the int result is read.
	 */
	private static int launchApp(IBinder binder, String id) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("com.taldavia.ext.sys.IThirdPartApi");
		data.writeString(id);
		// Rewinds the parcel so the binder reads the token and id from the start.
		data.setDataPosition(0);
		binder.transact(IBinder.FIRST_CALL_TRANSACTION + 4, data, reply, 0);
		reply.setDataPosition(0);
		reply.readException();
		return reply.readInt();
	}

	@Test
	public void playedGamesAreListedNewestFirstAndLaunch() throws Exception {
		Host.boot();
		Activity empty = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallplayed://")));
		assertTrue(Host.texts(empty.getWindow().getDecorView()).contains("最近没有玩过的游戏"));

		// an install records a play; launching through the third-party API records another
		ManageListTest.install("com.example.game.starrunner", "1001");
		ManageListTest.install("com.example.game.kartrally", "1003");
		IBinder api = Host.bind(ThrdPartApiService.class, "com.taldavia.ext.sys.IThirdPartApi")
				.onBind(new Intent("com.taldavia.ext.sys.IThirdPartApi"));
		// A known id yields 1; an id with no installed game yields 0.
		assertEquals(1, launchApp(api, "1001"));
		assertEquals(0, launchApp(api, "9999"));
		assertEquals("com.example.game.starrunner", Host.startedActivities().get(0).getComponent().getPackageName());

		Activity a = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallplayed://")));
		// One row per installed game.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.played_listview)).getChildCount());
		// Star Runner is the last one played, so as the newest it owns the first title.
		assertEquals("[Star Runner]", Host.texts(a.findViewById(R.id.game_title)).toString());

		// Enter acts on the row that has focus, expected to be the first one.
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		List<Intent> started = Host.startedActivities();
		assertEquals(1, started.size());
		assertEquals("com.example.game.starrunner", started.get(0).getComponent().getPackageName());
		// The played row of "1001" is expected to hold a count of 2 after this launch.
		assertEquals(2, HallApp.getInstance().getDbHelper().getPlayedDao().queryForId("1001").getCount());
	}
}
