/*
 * Tests how the suid travels by broadcast. A "write" broadcast stores a suid. A "read" broadcast
 * makes the app broadcast "com.ry.tv.host.reciver" carrying the current suid, and an account saved
 * through IExConnApi replaces the written one. The second test shows that the answer is sent but
 * reaches a registered receiver only once the SUID permission is granted.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taldavia.ext.sys.ExConnectService;
import com.taldavia.ext.sys.IExConnApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuidExportTest {

	/** Sends the read request and returns the suid of the answer broadcast. */
	private static String read() {
		// Clearing the recorded broadcasts first means the last one recorded after the request is
		// the answer; if none is sent, get(-1) throws.
		shadowOf(Host.app()).clearBroadcastIntents();
		send(new Intent("com.ry.gamecenter.tv.read"));
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("com.ry.tv.host.reciver", answer.getAction());
		return answer.getStringExtra("suid");
	}

	private static void send(Intent intent) {
		// setPackage keeps the broadcast inside this app, and the 100 ms settle lets its receiver
		// run.
		Host.app().sendBroadcast(intent.setPackage(Host.app().getPackageName()));
		Host.settle(100);
	}

	@Test
	public void writtenSuidIsReadBackUntilAnAccountLogsIn() throws Exception {
		Host.boot();
		// Nothing has been written yet, so the answer carries no suid.
		assertEquals(null, read());
		send(new Intent("com.ry.gamecenter.tv.write").putExtra("suid", "host-42"));
		assertEquals("host-42", read());

		String action = "com.taldavia.ext.sys.IExConnApi";
		IExConnApi api = IExConnApi.Stub.asInterface(Host.bind(ExConnectService.class, action).onBind(new Intent(action)));
		api.saveAccount("{\"suid\":\"user-7\",\"nickname\":\"Ann\"}");
		Host.settle(100);
		// A logged-in account's suid replaces the one written by broadcast.
		assertEquals("user-7", read());
	}

	@Test
	public void theAnswerReachesOnlyAReaderWithThePermission() throws Exception {
		Host.boot();
		send(new Intent("com.ry.gamecenter.tv.write").putExtra("suid", "host-42"));
		final List<String> got = new ArrayList<String>();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getStringExtra("suid"));
			}
		}, new IntentFilter("com.ry.tv.host.reciver"));
		// The answer is still sent, since read() finds it among the recorded broadcasts, yet this
		// receiver gets nothing while the permission is missing.
		read();
		Host.settle(100);
		assertTrue(got.toString(), got.isEmpty());

		// Once the permission is granted, the next read delivers exactly one answer, carrying
		// "host-42".
		shadowOf(Host.app()).grantPermissions("com.ry.gamecenter.tv.permission.SUID");
		read();
		Host.settle(100);
		assertEquals(Arrays.asList("host-42"), got);
	}
}
