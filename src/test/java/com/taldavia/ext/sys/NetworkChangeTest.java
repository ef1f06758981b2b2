/*
 * Sends the connectivity broadcast to the app's own package and idles the main looper so the
 * receiver runs. It then checks that MultifunctionService was started with the network_change
 * action, and polls for up to 10 s until the push client exists and reports its topic subscribed.
 */
package com.taldavia.ext.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.taldavia.ext.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PushManager;

/** Job 18: a connectivity change starts MultifunctionService, which starts the push client. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

	@Test
	public void connectivityChangeStartsThePushClient() {
		// No client may exist yet, so the one found later comes from this broadcast.
		assertNull(PushManager.getInstance());
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.setPackage(Host.app().getPackageName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(Host.app()).peekNextStartedService();
		assertEquals(MultifunctionService.class.getName(), started.getComponent().getClassName());
		assertEquals("network_change", started.getAction());

		long end = System.currentTimeMillis() + 10000;
		do {
			// The do-while settles at least once before the check, which also waits for the
			// instance itself to appear.
			Host.settle(100);
		} while ((PushManager.getInstance() == null || !PushManager.getInstance().isSubscribed())
				&& System.currentTimeMillis() < end);
		assertTrue(PushManager.getInstance().isSubscribed());
	}
}
