/*
 * Exercises ThrdPartApiService's binder by building each transaction by hand. call writes the
 * interface token, an optional callback binder and a game id, then sends them under
 * FIRST_CALL_TRANSACTION plus a method code and rethrows any exception the reply carries. The
 * single test installs one game package and then uses codes 0 to 4 in turn: it looks up games,
 * polls download info, registers and drops a callback, and launches games.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.sys.IDownloadCallback;
import com.taldavia.ext.sys.ThrdPartApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartApiTest {

	private static final String API = "com.taldavia.ext.sys.IThirdPartApi";

	/**
	 * Arguments go in the order the service reads them; when there is no callback nothing is
	 * written for it, so the id directly follows the token.
	 */
	private static Parcel call(IBinder api, int code, IBinder callback, String id) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken(API);
		if (callback != null) {
			data.writeStrongBinder(callback);
		}
		data.writeString(id);
		// Writing leaves the position at the end, so both parcels are rewound before they are
		// read, the reply right before readException.
		data.setDataPosition(0);
		api.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0);
		reply.setDataPosition(0);
		// readException rethrows an exception sent back by the service, and leaves the position on
		// the first result value.
		reply.readException();
		return reply;
	}

	@Test
	public void apiReportsPackagesDownloadsCallsBackAndLaunches() throws Exception {
		Host.boot();
		IBinder api = Host.bind(ThrdPartApiService.class, API).onBind(new Intent(API));
		PackageChangeTest.install("com.example.game.starrunner", 11);
		PackageChangeTest.waitForGame("1001");

		// The reply for an installed game holds an int 1, the id, a byte and the package name;
		// "1004" has no package, so both codes give 0.
		Parcel p = call(api, 0, null, "1001");
		assertEquals(1, p.readInt());
		assertEquals("1001", p.readString());
		assertEquals(1, p.readByte());
		assertEquals("com.example.game.starrunner", p.readString());
		assertEquals(0, call(api, 0, null, "1004").readInt());
		assertEquals(0, call(api, 1, null, "1004").readInt());

		// A one-element array lets the anonymous callback count calls, since a captured local
		// variable cannot be assigned.
		final int[] calls = new int[1];
		IDownloadCallback.Stub callback = new IDownloadCallback.Stub() {
			@Override
			public void onChanged() {
				calls[0]++;
			}

			@Override
			public IBinder asBinder() {
				return this;
			}
		};
		call(api, 2, callback, "1004");
		GameDetailTest.detail("1004");
		DownloadTaskManager.getInstance().addTaskBySubId("1004");
		// Polls code 1 for up to 15 s, giving the download 100 ms a round and skipping the long
		// before the status, until the status reads "finish".
		long end = System.currentTimeMillis() + 15000;
		String status = null;
		while (!"finish".equals(status) && System.currentTimeMillis() < end) {
			Host.settle(100);
			p = call(api, 1, null, "1004");
			if (p.readInt() == 1) {
				assertEquals("1004", p.readString());
				p.readLong();
				status = p.readString();
			}
		}
		assertEquals("finish", status);
		assertEquals(1228800, p.readLong());
		assertEquals(1228800, p.readLong());
		assertTrue(calls[0] > 0);

		// Once code 3 has dropped the callback, the cancel must not reach it, so the counter reset
		// to zero stays zero.
		call(api, 3, null, "1004");
		calls[0] = 0;
		DownloadTaskManager.getInstance().cancelBySubId("1004");
		Host.settle(300);
		assertEquals(0, calls[0]);

		// This call clears the record of started activities, so the list read below holds only
		// what code 4 launched.
		Host.startedActivities();
		assertEquals(1, call(api, 4, null, "1001").readInt());
		assertEquals(0, call(api, 4, null, "1004").readInt());
		List<Intent> started = Host.startedActivities();
		assertEquals(1, started.size());
		assertEquals("com.example.game.starrunner", started.get(0).getComponent().getPackageName());
	}
}
