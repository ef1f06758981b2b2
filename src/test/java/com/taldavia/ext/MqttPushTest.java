package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.taldavia.ext.db.PushHolder;
import com.taldavia.ext.push.PushManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

	private static List<PushHolder> rows(String idPrefix) throws Exception {
		// like with prefix% matches ids starting with the prefix, and ascending mqttid order puts
		// the a message before the b message.
		return HallApp.getInstance().getDbHelper().getPushDao().queryBuilder().orderBy("mqttid", true)
				.where().like("mqttid", idPrefix + "%").query();
	}

	@Test
	public void mqttMessageIsStoredOnceCountedListedReadAndCleared() throws Exception {
		Host.boot();
		unnamed.PushManager client = unnamed.PushManager.getInstance();
		// Subscription completes in the background; waiting up to 20 s keeps the messages
		// published below from being missed.
		long end = System.currentTimeMillis() + 20000;
		while (!client.isSubscribed() && System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		assertTrue("subscribed", client.isSubscribed());
		PushManager pushes = PushManager.getInstance(Host.app());
		Activity home = Host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Host.app().getPackageName()));
		// bound after the home screen, whose status bar binds by action
		PushListTest.addPush(PushListTest.pushBinder(), "App push", "hallplayed");
		// Drains starts left by opening the home and adding the app push.
		Host.startedActivities();

		// A time-based id keeps each run's message ids unique; the a and b suffixes fix their sort
		// order.
		String id = "t" + System.currentTimeMillis();
		String a = "{\"id\":\"" + id + "a\",\"icon\":\"http://api.service.example/img/push/1.png\","
				+ "\"title\":\"Tournament\",\"subTitle\":\"Starts tonight\",\"action\":{\"scheme\":\"hallgame://1002\"}}";
		// no icon: listed with the default one
		String b = "{\"id\":\"" + id + "b\",\"title\":\"Welcome\",\"subTitle\":\"Hello\",\"action\":{\"scheme\":\"hallplayed\"}}";
		MqttClient pub = new MqttClient(unnamed.PushManager.BROKER, id, new MemoryPersistence());
		pub.connect();
		// Message a is published twice, so three publishes must leave two rows: a duplicate id is
		// stored once.
		pub.publish(unnamed.PushManager.TOPIC, new MqttMessage(a.getBytes("UTF-8")));
		pub.publish(unnamed.PushManager.TOPIC, new MqttMessage(a.getBytes("UTF-8")));
		pub.publish(unnamed.PushManager.TOPIC, new MqttMessage(b.getBytes("UTF-8")));
		pub.disconnect();
		pub.close();
		end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for two rows, then 500 ms more so that a late duplicate would show up
		// as a third row.
		while (rows(id).size() < 2 && System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		Host.settle(500);
		List<PushHolder> rows = rows(id);
		assertEquals(2, rows.size());
		assertEquals(2, rows.get(0).getSource());
		// Row 0 is message a, whose icon was downloaded; its data gains an iconpath to a non-empty
		// file.
		assertTrue(new File(new JSONObject(rows.get(0).getData()).getString("iconpath")).length() > 0);
		// Two unread MQTT pushes and one app push, with the home status bar showing the MQTT
		// count.
		assertEquals(2, pushes.countUnread(2));
		assertEquals(1, pushes.countUnread(1));
		List<String> homeTexts = Host.texts(home.getWindow().getDecorView());
		assertTrue(homeTexts.toString(), homeTexts.contains("收到2条消息"));

		Activity m = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallpushmqtt://")));
		List<String> texts = Host.texts(m.getWindow().getDecorView());
		// The first visible text is the unread header with its count.
		assertEquals("未读的消息(2)", texts.get(0));
		assertTrue(texts.toString(), texts.contains("Starts tonight") && texts.contains("Hello"));
		// The source-1 push is not listed on this screen.
		assertFalse(texts.contains("App push text"));

		// Either row may be focused after DOWN, so either link is accepted. Opening it marks it
		// read, which drops the header and the MQTT unread count to 1.
		Host.press(m, KeyEvent.KEYCODE_DPAD_DOWN);
		Host.press(m, KeyEvent.KEYCODE_ENTER);
		List<Intent> started = Host.startedActivities();
		assertEquals(String.valueOf(m.getWindow().getDecorView().findFocus()), 1, started.size());
		String opened = started.get(0).getDataString();
		assertTrue(opened, opened.equals("hallgame://1002") || opened.equals("hallplayed://"));
		assertEquals("未读的消息(1)", Host.texts(m.getWindow().getDecorView()).get(0));
		assertEquals(1, pushes.countUnread(2));

		// UP leaves the rows for the control above them. Enter there deletes this run's rows and
		// finishes the screen, while the source-1 push stays unread.
		Host.press(m, KeyEvent.KEYCODE_DPAD_UP);
		Host.press(m, KeyEvent.KEYCODE_ENTER);
		assertEquals(0, rows(id).size());
		assertTrue(m.isFinishing());
		assertEquals(1, pushes.countUnread(1));
	}

	/** A closed list screen is no longer refreshed: clearing the pushes after it reaches no dead screen. */
	@Test
	public void closedListIsNotRefreshed() throws Exception {
		Host.boot();
		PushHolder h = new PushHolder();
		h.setId("closed-1");
		h.setSource(2);
		h.setData("{\"title\":\"Closed\",\"subTitle\":\"Gone\",\"action\":\"hallplayed://\"}");
		HallApp.getInstance().getDbHelper().getPushDao().create(h);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("hallpushmqtt://"));
		// Built with a controller instead of Host.open, so the test can destroy it.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Host.resolve(i), i).setup();
		Host.settle(500);
		assertFalse(c.get().isFinishing());
		c.pause().stop().destroy();
		// The clear runs after destroy, which the destroyed screen must not be refreshed by, and
		// it leaves no unread source-2 rows.
		PushManager.getInstance(Host.app()).deleteBySource(2);
		assertEquals(0, PushManager.getInstance(Host.app()).countUnread(2));
	}
}
