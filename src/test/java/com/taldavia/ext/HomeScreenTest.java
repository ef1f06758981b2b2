package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.db.OrmDataBaseOpenHelper;
import com.taldavia.ext.db.PushHolder;
import com.taldavia.ext.model.ItemData;
import com.taldavia.ext.widget.BorderPainter;
import com.taldavia.ext.widget.ItemAccount;
import com.taldavia.ext.widget.ItemBase;
import com.taldavia.ext.widget.RecommendLayout;
import com.taldavia.ext.widget.RemoteService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;

/** Job 1: the launcher shows the wall, the hall tiles and the status bar; Enter opens a tile's link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	static Activity openHome() {
		// the status bar service as the device binds it; the push client stays off (no broker messages)
		Host.bind(RemoteService.class, "com.taldavia.ext.widget.IRemoteService");
		Activity a = Host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Host.app().getPackageName()));
		long end = System.currentTimeMillis() + 10000;
		while (!Host.texts(a.getWindow().getDecorView()).contains("Star Runner") && System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		return a;
	}

	private static void addUnreadMqtt(String id) throws Exception {
		PushHolder h = new PushHolder();
		h.setId(id);
		h.setSource(2);
		h.setStatus(0);
		h.setData("{}");
		h.setTimestamp(System.currentTimeMillis());
		HallApp.getInstance().getDbHelper().getPushDao().create(h);
	}

	private static String statusTexts(Activity a) {
		return Host.texts(a.findViewById(R.id.status_bar)).toString();
	}

	@Test
	public void homeScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		addUnreadMqtt("m1");
		addUnreadMqtt("m2");

		Activity a = openHome();
		List<String> texts = Host.texts(a.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Star Runner", "Puzzle Garden",
				"Topic: Family games", "Space Defender")));
		String bar = statusTexts(a);
		assertTrue(bar, bar.contains("Wi-Fi") && bar.matches(".*\\b\\d\\d:\\d\\d\\b.*") && bar.contains("收到2条消息"));

		// a new MQTT message is announced and the count follows
		addUnreadMqtt("m3");
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.taldavia.mqtt.updatemessage"));
		Host.settle(300);
		assertTrue(statusTexts(a), statusTexts(a).contains("收到3条消息"));

		// logged out: the login tile comes first and has the focus; right of it the played tile
		RecommendLayout wall = (RecommendLayout) a.findViewById(R.id.main_container);
		assertTrue(wall.getChildAt(0) instanceof ItemAccount);
		assertSame(wall.getChildAt(0), a.getWindow().getDecorView().findFocus());
		Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("hallmanage://", enter(a));
		Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("hallplayed://", enter(a));
		Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("hallgame://1001", enter(a));
	}

	private static String enter(Activity a) {
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		List<Intent> started = Host.startedActivities();
		assertEquals(started.toString(), 1, started.size());
		return started.get(0).getDataString();
	}

	@Test
	public void borderFollowsFocusAcrossTiles() throws Exception {
		Activity a = openHome();
		RecommendLayout wall = (RecommendLayout) a.findViewById(R.id.main_container);
		Field f = BorderPainter.class.getDeclaredField("focusedView");
		f.setAccessible(true);
		View last = null;
		for (int i = 0; i < 8; i++) {
			View focused = a.getWindow().getDecorView().findFocus();
			assertTrue(String.valueOf(focused), focused instanceof ItemBase);
			assertSame(((ItemBase) focused).getViewBorder(), f.get(wall.getBorderPainter()));
			assertTrue(focused != last);
			last = focused;
			Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertNotNull(last);
	}

	@Test
	public void databaseOfAnOlderVersionWithoutThePlayedViewIsRebuilt() throws Exception {
		SQLiteDatabase db = HallApp.getInstance().getDbHelper().getWritableDatabase();
		db.execSQL("drop view played_list");
		db.setVersion(11);
		OrmDataBaseOpenHelper upgraded = new OrmDataBaseOpenHelper(Host.app());
		upgraded.getWritableDatabase().rawQuery("select * from played_list", null).close();
		upgraded.close();
		assertNotNull(openHome().findViewById(R.id.main_container));
	}

	@Test
	public void alphaScriptKeepsPartialOpacity() throws Exception {
		ItemData item = new ItemData(new JSONObject(
				"{\"layout\":[{\"script\":{\"animate\":\"alpha\",\"duration\":500,\"fromAlpha\":0.4,\"toAlpha\":0.6}}]}"));
		View tile = new View(Host.app());
		item.getEffects().get(0).onFocusGained(tile);
		assertEquals(0.4f, tile.getAlpha(), 0.001f);
		Host.settle(800);
		assertEquals(0.6f, tile.getAlpha(), 0.001f);
	}
}
