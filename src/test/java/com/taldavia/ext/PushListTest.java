package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;

import com.taldavia.ext.act.push.PushItemInfo;
import com.taldavia.ext.push.PushManager;
import com.taldavia.ext.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushListTest {

	static String addPush(IBinder binder, String title, String scheme) throws Exception {
		// A blank 32x32 ARGB bitmap serves as the icon when the caller gives none.
		return addPush(binder, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), title, scheme);
	}

	private static String addPush(IBinder binder, Bitmap icon, String title, String scheme) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("com.taldavia.ext.push.IPushAPI");
		// The 1 is the non-null marker AIDL writes before a parcelable argument; the item itself
		// follows.
		data.writeInt(1);
		new PushItemInfo(icon, title, title + " text",
				scheme == null ? null : "{\"scheme\":\"" + scheme + "\"}", "").writeToParcel(data, 0);
		data.setDataPosition(0);
		binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
		reply.setDataPosition(0);
		reply.readException();
		// The string returned is the id the service assigns to the push, expected to be 32
		// lowercase hex digits.
		return reply.readString();
	}

	static IBinder pushBinder() {
		String action = "com.taldavia.ext.push.IPushAPI";
		return Host.bind(PushService.class, action).onBind(new Intent(action));
	}

	@Test
	public void pushFromAnotherAppIsListedAndOpensItsScheme() throws Exception {
		Host.boot();
		IBinder binder = pushBinder();
		addPush(binder, "Sale", "hallgame://1001");
		assertTrue(addPush(binder, "New level", "hallsubjectlist://1").matches("[0-9a-f]{32}"));
		List<Intent> started = Host.startedActivities();
		// Each add starts the push screen; the second recorded start is the one opened below.
		assertEquals("hallpush://", started.get(1).getDataString());
		PushManager pushes = PushManager.getInstance(Host.app());
		// Both pushes start unread.
		assertEquals(2, pushes.countUnread(1));

		Activity a = Host.open(started.get(1));
		// Two seconds lets the screen load its list before texts are read.
		Host.settle(2000);
		// At first only the newest push's title shows.
		assertEquals("[New level]", Host.texts(a.getWindow().getDecorView()).toString());

		// Enter on the header opens the newest push and marks it read; the list then shows the rest
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		assertEquals("hallsubjectlist://1", Host.startedActivities().get(0).getDataString());
		// Opening a push marks it read: 2 unread become 1.
		assertEquals(1, pushes.countUnread(1));
		List<String> texts = Host.texts(a.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Sale text") && !texts.contains("New level text"));
		// The second Enter opens the remaining push; once none is unread, the screen finishes
		// itself.
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		assertEquals("hallgame://1001", Host.startedActivities().get(0).getDataString());
		assertEquals(0, pushes.countUnread(1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pushWithoutSchemeOpensNothingAndStaysUnread() throws Exception {
		Host.boot();
		addPush(pushBinder(), "Note", null);
		Activity a = Host.open(Host.startedActivities().get(0));
		Host.settle(1000);
		Host.press(a, KeyEvent.KEYCODE_ENTER);
		// With no scheme, Enter starts nothing and the push stays unread.
		assertEquals(0, Host.startedActivities().size());
		assertEquals(1, PushManager.getInstance(Host.app()).countUnread(1));
	}

	@Test
	public void pushWithoutIconIsStoredAndListed() throws Exception {
		Host.boot();
		// The scheme here has no "://"; the test only checks listing, not opening.
		addPush(pushBinder(), null, "Quiet", "hallplayed");
		Activity a = Host.open(Host.startedActivities().get(0));
		Host.settle(1000);
		assertEquals("[Quiet]", Host.texts(a.getWindow().getDecorView()).toString());
	}
}
