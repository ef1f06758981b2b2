/*
 * Checks the launcher home screen: the wall of tiles, the status bar with network, clock and
 * unread MQTT count, D-pad moves with Enter opening a tile's link, and the focus border. openHome
 * binds the status bar service, opens the launcher activity of this package and polls until the
 * Star Runner tile's text appears, so tests start from a loaded wall. Unread MQTT messages are
 * push rows with source 2 and status 0, which the bar counts after a local broadcast. Further
 * cases cover a cached wall file, login receivers in the local broadcast manager, a reattached
 * bar, a rebuilt played_list view and an alpha effect's end value.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.db.OrmDataBaseOpenHelper;
import com.taldavia.ext.db.PushHolder;
import com.taldavia.ext.model.ItemData;
import com.taldavia.ext.widget.BorderPainter;
import com.taldavia.ext.widget.ItemAccount;
import com.taldavia.ext.widget.ItemBase;
import com.taldavia.ext.widget.RecommendLayout;
import com.taldavia.ext.widget.RemoteService;
import com.taldavia.ext.widget.StatusBarLayout;
import com.welritro.library.widget.ImageGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Job 1: the launcher shows the wall, the hall tiles and the status bar; Enter opens a tile's link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	static Activity openHome() {
		// the status bar service as the device binds it; the push client stays off (no broker messages)
		Host.bind(RemoteService.class, "com.taldavia.ext.widget.IRemoteService");
		// Restricting the launcher intent to the app's package makes resolution pick this app's
		// home activity.
		Activity a = Host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Host.app().getPackageName()));
		// Polls in 100 ms steps for up to 10 s, since the wall fills after start; on timeout the
		// activity is returned anyway.
		long end = System.currentTimeMillis() + 10000;
		while (!Host.texts(a.getWindow().getDecorView()).contains("Star Runner") && System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		return a;
	}

	private static void addUnreadMqtt(String id) throws Exception {
		// Writes an unread MQTT row directly: source 2 is the value MqttPushTest asserts on broker
		// messages, status 0 counts as unread, and each call in a test uses a new id.
		PushHolder h = new PushHolder();
		h.setId(id);
		h.setSource(2);
		h.setStatus(0);
		h.setData("{}");
		h.setTimestamp(System.currentTimeMillis());
		HallApp.getInstance().getDbHelper().getPushDao().create(h);
	}

	private static String statusTexts(Activity a) {
		// Only the status bar's texts, joined into one string for contains checks and failure
		// messages.
		return Host.texts(a.findViewById(R.id.status_bar)).toString();
	}

	@Test
	public void homeScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network as the active one before the home opens, so the status
		// bar shows Wi-Fi.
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
		// The regex needs a two-digit hours:minutes clock as a separate word, e.g. 09:41; the
		// message count must read 2, matching the two rows added above.
		assertTrue(bar, bar.contains("Wi-Fi") && bar.matches(".*\\b\\d\\d:\\d\\d\\b.*") && bar.contains("收到2条消息"));

		// a new MQTT message is announced and the count follows
		addUnreadMqtt("m3");
		// The local action the status bar listens on for new MQTT messages; without it the count
		// would still read 2.
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.taldavia.mqtt.updatemessage"));
		Host.settle(300);
		assertTrue(statusTexts(a), statusTexts(a).contains("收到3条消息"));

		// logged out: the login tile comes first and has the focus; right of it the played tile
		RecommendLayout wall = (RecommendLayout) a.findViewById(R.id.main_container);
		// With no account the first child is the login tile, and it holds the initial focus.
		assertTrue(wall.getChildAt(0) instanceof ItemAccount);
		assertSame(wall.getChildAt(0), a.getWindow().getDecorView().findFocus());
		// From the login tile, RIGHT reaches the manage tile, UP from there the played tile, and
		// RIGHT again the first game tile, 1001.
		Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("hallmanage://", enter(a));
		Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("hallplayed://", enter(a));
		Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("hallgame://1001", enter(a));
	}

	private static String enter(Activity a) {
		// Expects exactly one start per Enter and returns its data URI; the failure message lists
		// every started intent.
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		List<Intent> started = Host.startedActivities();
		assertEquals(started.toString(), 1, started.size());
		return started.get(0).getDataString();
	}

	@Test
	public void accountTileWithAFlashEffectShows() throws Exception {
		// the wall kept from the last start has an account tile with a flash sweep and no picture
		java.io.FileOutputStream out = Host.app().openFileOutput("recommend", Context.MODE_PRIVATE);
		// The file named recommend in app storage holds the wall from the last start; an account
		// item with an empty img and a flash animation must not stop the home from loading.
		out.write(("{\"status\":\"ok\",\"data\":{\"groups\":[{\"style\":0,\"items\":[{\"type\":\"account\","
				+ "\"tips\":\"My account\",\"action\":\"hallaccount://\",\"layout\":[{\"img\":\"\",\"script\":{\"animate\":\"flash\"}}]}]}]}}")
				.getBytes("UTF-8"));
		out.close();
		Activity a = openHome();
		// openHome only waits for this text, so this checks that the wait did not time out.
		assertTrue(Host.texts(a.getWindow().getDecorView()).contains("Star Runner"));
	}

	@Test
	public void borderFollowsFocusAcrossTiles() throws Exception {
		Activity a = openHome();
		RecommendLayout wall = (RecommendLayout) a.findViewById(R.id.main_container);
		// Reads BorderPainter's private focusedView by reflection, to compare it with each tile's
		// border view.
		Field f = BorderPainter.class.getDeclaredField("focusedView");
		f.setAccessible(true);
		View last = null;
		// Eight RIGHT steps: at each one the focus must be an ItemBase tile whose border the
		// painter holds, and it must differ from the last step, so a RIGHT that does not move
		// focus fails.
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
	public void imageLoadsAgainInAGroupTakenOffAndPutBack() throws Exception {
		Activity a = openHome();
		ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
		// The group is added, removed and added again before loading, so the load runs after a
		// detach and a reattach.
		ImageGroup group = new ImageGroup(a);
		root.addView(group, 160, 160);
		root.removeView(group);
		root.addView(group, 160, 160);
		group.loadImage(new ImageGroup.ImageInfo(null, "http://api.service.example/img/block/again.png"), null, R.drawable.detail_place_holder);
		// Waits up to 5 s until the group's current view is an ImageView with a drawable.
		long end = System.currentTimeMillis() + 5000;
		while (!(group.getCurrentView() instanceof ImageView && ((ImageView) group.getCurrentView()).getDrawable() != null)
				&& System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		assertNotNull(group.getCurrentView());
		assertNotNull(((ImageView) group.getCurrentView()).getDrawable());
	}

	/** Login receivers of the given class that the app-wide local broadcast manager holds. */
	private static int loginReceivers(Class<?> cls) throws Exception {
		// mReceivers is keyed by receiver; only keys whose class is exactly cls are counted, so
		// subclasses are left out.
		Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		f.setAccessible(true);
		int n = 0;
		for (Object r : ((Map<?, ?>) f.get(LocalBroadcastManager.getInstance(Host.app()))).keySet()) {
			n += r.getClass() == cls ? 1 : 0;
		}
		return n;
	}

	@Test
	public void loginTileListensOnceAndTheHomeStopsListeningWhenLeft() throws Exception {
		Activity a = openHome();
		RecommendLayout wall = (RecommendLayout) a.findViewById(R.id.main_container);
		ItemAccount tile = (ItemAccount) wall.getChildAt(0);
		// Both nested LoginReceiver classes are loaded by their binary names with a dollar sign.
		Class<?> tileReceiver = Class.forName(ItemAccount.class.getName() + "$LoginReceiver");
		Class<?> wallReceiver = Class.forName(RecommendLayout.class.getName() + "$LoginReceiver");
		int tiles = loginReceivers(tileReceiver);
		// Binding the tile again with login data must not add a second receiver, so the count
		// stays the same.
		tile.bind(new ItemData(ItemData.ItemType.account, R.drawable.item_account_not_login, "", null, null,
				"halllogin://"));
		assertEquals(tiles, loginReceivers(tileReceiver));

		int walls = loginReceivers(wallReceiver);
		// Removing the decor view detaches the wall, which must unregister exactly one wall
		// receiver.
		a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
		assertEquals(walls - 1, loginReceivers(wallReceiver));
	}

	@Test
	public void statusBarDrawsAfterAReattachWithThePanelOpen() throws Exception {
		Activity a = openHome();
		StatusBarLayout bar = (StatusBarLayout) a.findViewById(R.id.status_bar);
		// DOWN on the bar opens its panel; the settle lets the opening finish before the detach
		// and reattach.
		bar.onKey(bar, KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		Host.settle(300);
		TopicPageTest.reattach(bar);
		View root = a.getWindow().getDecorView();
		// Drawing the whole window into a bitmap of the decor's size must not throw after the
		// reattach.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void databaseOfAnOlderVersionWithoutThePlayedViewIsRebuilt() throws Exception {
		SQLiteDatabase db = HallApp.getInstance().getDbHelper().getWritableDatabase();
		// Mimics a version 11 database by dropping the played_list view and setting that version.
		// A new helper must then rebuild the view, so selecting from it works.
		db.execSQL("drop view played_list");
		db.setVersion(11);
		OrmDataBaseOpenHelper upgraded = new OrmDataBaseOpenHelper(Host.app());
		upgraded.getWritableDatabase().rawQuery("select * from played_list", null).close();
		upgraded.close();
		// The home screen must then open on the rebuilt database.
		assertNotNull(openHome().findViewById(R.id.main_container));
	}

	@Test
	public void alphaScriptKeepsPartialOpacity() throws Exception {
		// Fades from 0.4 to 0.6 over 500 ms. Focus gain sets 0.4 at once, and after 800 ms, past
		// the duration, the view must rest at 0.6 rather than at full opacity.
		ItemData item = new ItemData(new JSONObject(
				"{\"layout\":[{\"script\":{\"animate\":\"alpha\",\"duration\":500,\"fromAlpha\":0.4,\"toAlpha\":0.6}}]}"));
		View tile = new View(Host.app());
		item.getEffects().get(0).onFocusGained(tile);
		assertEquals(0.4f, tile.getAlpha(), 0.001f);
		Host.settle(800);
		assertEquals(0.6f, tile.getAlpha(), 0.001f);
	}
}
