/*
 * Binds ExConnectService and drives it through the IExConnApi stub. The hand-off's first step is
 * an empty account, which leaves getLoginStatus at status "200" with an empty suid. The home
 * screen then shows an ItemAccount first and no status-bar user entry. After a JSON account is
 * saved, the home screen drops the ItemAccount first child, shows the user entry, and the status
 * turns "201" with the account's suid.
 */
package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.sys.ExConnectService;
import com.taldavia.ext.sys.IExConnApi;
import com.taldavia.ext.widget.ItemAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 14: the account app hands the account over; the home screen and the binder follow it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

	@Test
	public void accountFromTheAccountAppSignsTheHallIn() throws Exception {
		String action = "com.taldavia.ext.sys.IExConnApi";
		// asInterface wraps the binder from onBind; the status and suid come back through the
		// IExConnApi interface.
		IExConnApi api = IExConnApi.Stub.asInterface(Host.bind(ExConnectService.class, action)
				.onBind(new Intent(action)));
		assertEquals("200", new JSONObject(api.getLoginStatus()).getString("status"));
		// No suid exists before any account is handed over.
		assertNull(api.getSuid());
		// an empty hand-off leaves the hall logged out
		api.saveAccount("");
		assertEquals("", new JSONObject(api.getLoginStatus()).getString("suid"));

		// The home screen is opened only after the empty hand-off, so it starts in its logged-out
		// layout.
		Activity a = HomeScreenTest.openHome();
		assertTrue(((android.view.ViewGroup) a.findViewById(R.id.main_container)).getChildAt(0) instanceof ItemAccount);
		assertNull(a.findViewById(R.id.status_bar_user));

		api.saveAccount("{\"suid\":\"u1024\",\"nickname\":\"Mia\"}");
		// The home screen is given 2.5 seconds to react to the saved account.
		Host.settle(2500);
		assertFalse(((android.view.ViewGroup) a.findViewById(R.id.main_container)).getChildAt(0) instanceof ItemAccount);
		assertNotNull(a.findViewById(R.id.status_bar_user));
		// The status bar must show the "个人账户" label once an account is saved.
		assertTrue(Host.texts(a.findViewById(R.id.status_bar)).contains("个人账户"));

		JSONObject status = new JSONObject(api.getLoginStatus());
		assertEquals("201", status.getString("status"));
		assertEquals("u1024", status.getString("suid"));
		assertEquals("u1024", api.getSuid());
	}
}
