package com.taldavia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ry.gamecenter.tv.R;
import com.taldavia.ext.model.ApiRequest;
import com.taldavia.ext.sys.ExConnectService;
import com.taldavia.ext.sys.IExConnApi;
import com.welritro.library.widget.ViewEmptyHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AppResources.Ids;
import unnamed.LoadStatus;

/** Job 12: hallaccount:// shows the account that the account app saved, its wallet and orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameAccountTest {

	/** Signs in as the outside account app does: through ExConnectService's binder. */
	static void login(String json) throws Exception {
		// The same string is the bind action and the intent passed to onBind; Host.bind registers
		// the created service's binder for bindService calls with this action inside the app's
		// package.
		String action = "com.taldavia.ext.sys.IExConnApi";
		ExConnectService s = Host.bind(ExConnectService.class, action);
		// asInterface wraps the raw binder in the AIDL proxy, so saveAccount goes through the
		// interface an outside caller uses; the JSON is passed as given, which lets a test save an
		// account without suid.
		IExConnApi.Stub.asInterface(s.onBind(new Intent(action))).saveAccount(json);
	}

	static Activity openAccountPage() {
		Activity a = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("hallaccount://")));
		// Polls in 100 ms steps for up to 5 s until the money unit view has text, since the wallet
		// is filled by a later load; on timeout the activity is still returned and the caller's
		// assertions report what was shown.
		long end = System.currentTimeMillis() + 5000;
		while (((TextView) a.findViewById(R.id.money_unit)).getText().length() == 0
				&& System.currentTimeMillis() < end) {
			Host.settle(100);
		}
		return a;
	}

	@Test
	public void signedInPageShowsNameWalletAndOpensCharge() throws Exception {
		Host.boot();
		login("{\"suid\":\"u2001\",\"nickname\":\"小明\"}");
		Activity a = openAccountPage();
		List<String> texts = Host.texts(a.getWindow().getDecorView());
		// Host.texts lists visible, non-blank text views depth first, so this exact list also
		// fixes their order; the balance is split into an integer view and a decimal view, here 0
		// and .00 for a new account.
		assertEquals(Arrays.asList("小明", "余额：", "0", ".00元", "充值", "订单记录", "暂无订单记录"), texts);
		assertTrue(a.findViewById(R.id.account_pay).isEnabled());
		a.findViewById(R.id.account_pay).performClick();
		// startedActivities drains the recorded starts, so index 0 is the first intent the click
		// issued.
		Intent charge = Host.startedActivities().get(0);
		assertEquals("com.taldavia.ext.act.ChargePayAcitivty", charge.getComponent().getClassName());
		assertEquals("fromApk", charge.getStringExtra("startTag"));
		Host.press(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	/** A device language with a decimal comma shows the wallet as the others do. */
	@Test
	public void walletInACommaLanguage() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale formats decimals with a comma; finally restores the saved default so
		// later tests in the same JVM keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			Host.boot();
			login("{\"suid\":\"u2002\",\"nickname\":\"Lena\"}");
			List<String> texts = Host.texts(openAccountPage().getWindow().getDecorView());
			// containsAll rather than an exact list, with the whole list as the failure message so
			// a mismatch shows what was rendered.
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lena", "0", ".00元")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void signedOutPageHasNoNameAndNoCharge() throws Exception {
		Host.boot();
		// nothing saved, then an account without suid, which is no valid account either
		for (int i = 0; i < 2; i++) {
			// First pass: nothing is saved yet. The login at the end of that pass saves JSON with
			// no suid, so the second pass must show the same signed-out page.
			Activity a = openAccountPage();
			assertEquals("", ((TextView) a.findViewById(R.id.account_user_name)).getText().toString());
			assertFalse(a.findViewById(R.id.account_pay).isEnabled());
			// The page is clicked even though the button is disabled, so it must start nothing
			// either way.
			a.findViewById(R.id.account_pay).performClick();
			assertTrue(Host.startedActivities().isEmpty());
			login("{\"nickname\":\"nobody\"}");
		}
	}

	@Test
	public void emptyPanelReachesItsCustomViewAndKeepsItsProgressId() throws Exception {
		Host.boot();
		Activity a = openAccountPage();
		// The account layout must still carry a view with the library's progress id.
		assertNotNull(a.findViewById(Ids.progress));
		final List<CharSequence> shown = new ArrayList<CharSequence>();
		ViewEmptyHolder holder = new ViewEmptyHolder(a);
		// The custom view records every text it receives and ignores reload listeners, so the
		// assertion sees exactly what showResult passed on.
		holder.setEmptyCustomView(new ViewEmptyHolder.AbsCustomView(a) {

			@Override
			public void setReloadListener(View.OnClickListener action) {
			}

			@Override
			public void setText(CharSequence text) {
				shown.add(text);
			}
		});
		// A server-exception result with no data must give the custom view only the
		// data-load-error string.
		holder.showResult(false, null, LoadStatus.HTTP_SERVER_EXCEPTION);
		assertEquals("[" + a.getString(R.string.data_load_error) + "]", shown.toString());
	}

	@Test
	public void postWithoutParamsReachesTheBackend() throws Exception {
		Host.boot();
		// POSTs to user/info.do with no parameters. HTTP_OK shows the request got through, and the
		// backend's message that suid is required shows the body reached the server.
		ApiRequest request = new ApiRequest(ApiRequest.BASE_URL + "user/info.do");
		assertEquals(LoadStatus.HTTP_OK, request.request());
		assertEquals("suid required", request.getJson().optString("msg"));
	}
}
