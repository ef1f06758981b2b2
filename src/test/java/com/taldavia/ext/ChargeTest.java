/*
 * Drives the charge flow end to end: log in, press the account page's pay button, then build and
 * watch the activity that press started. Status broadcasts are collected in codes and the
 * starter's callback results in reported. awaitCodes waits for broadcasts while the screen stays
 * open. One test leaves the session unpaid and closes the screen with Back, one opens the charge
 * page without an account, and one creates the paid marker file first so the first status closes
 * the screen.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.pay.library.widget.PayLayoutBuilder;
import com.ry.gamecenter.tv.R;
import com.taldavia.ext.act.ChargePayAcitivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.LaunchCounter;

/**
 * Job 13: the account page's charge opens the pay screen: the pay url as a code, the status polled
 * from the billing stand-in (unpaid: the screen stays), Back closes it and reports 101 to the
 * starter's LaunchCounter.config. Paid (the stand-in's paid file, made here) closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargeTest {

	private final List<Integer> codes = new ArrayList<Integer>();

	private final List<Integer> reported = new ArrayList<Integer>();

	@After
	public void tearDown() {
		// config is static, so it is cleared to keep a later test from reporting into this
		// instance's list.
		LaunchCounter.config = null;
	}

	private ActivityController<Activity> openCharge() throws Exception {
		Host.boot();
		GameAccountTest.login("{\"suid\":\"u2001\",\"nickname\":\"小明\"}");
		GameAccountTest.openAccountPage().findViewById(R.id.account_pay).performClick();
		// The pay button only starts an intent; its first started intent is resolved to a class
		// and built here, and setup runs the activity through resume.
		Intent charge = Host.startedActivities().get(0);
		LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(Integer.valueOf(intent.getIntExtra("code", -1)));
			}
		}, new IntentFilter("com.tv.pay.status"));
		// the starter of the pay library hears how the page closed
		LaunchCounter.config = new LaunchCounter.PayConfig() {

			@Override
			public void onPayStatus(int code) {
				reported.add(Integer.valueOf(code));
			}
		};
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Host.resolve(charge);
		return Robolectric.buildActivity(cls, charge).setup();
	}

	private void awaitCodes(int n, ActivityController<Activity> c) {
		// Allows 4 s per code, so two codes may take up to 8 s; the poller asks at once and again
		// 3 s after each answer, which fits.
		long end = System.currentTimeMillis() + 4000L * n;
		while (codes.size() < n && !c.get().isFinishing() && System.currentTimeMillis() < end) {
			Host.settle(100);
		}
	}

	@Test
	public void payScreenShowsPayUrlStaysWhileUnpaidAndBackReports101() throws Exception {
		ActivityController<Activity> c = openCharge();
		Activity a = c.get();
		String url = QRCodeTextViewTest.scan(a.findViewById(PayLayoutBuilder.QRCODE_VIEW_ID));
		// Query keys come out sorted, so sessionId precedes suid; the session id must be 32 hex
		// digits.
		assertTrue(url, url.matches("http://api\\.service\\.example/pay/qrpay\\.do\\?sessionId=[0-9a-f]{32}&suid=u2001"));
		awaitCodes(2, c);
		assertEquals(2, codes.size());
		assertFalse("closed while unpaid, codes " + codes, a.isFinishing());
		Host.press(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		c.destroy();
		assertEquals("[101]", reported.toString());
	}

	@Test
	public void chargeWithoutAccountClosesItself() throws Exception {
		Host.boot();
		ActivityController<ChargePayAcitivty> c = Robolectric.buildActivity(ChargePayAcitivty.class,
				new Intent().putExtra("startTag", "fromApk")).setup();
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void paidStatusClosesPayScreen() throws Exception {
		// createNewFile must succeed, so the marker may not already exist; finally removes it so
		// other tests see an unpaid session.
		File paid = new File(System.getenv("STUB_PAID_FILE"));
		try {
			assertTrue(paid.createNewFile());
			ActivityController<Activity> c = openCharge();
			awaitCodes(1, c);
			assertTrue("still open after codes " + codes, c.get().isFinishing());
			c.destroy();
			assertEquals("[101]", reported.toString());
		} finally {
			paid.delete();
		}
	}
}
