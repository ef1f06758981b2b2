/*
 * Shows a single web page in an InternetWebView under the inherited action bar. The page comes
 * from the intent's url extra. The back key closes the activity instead of stepping back in
 * history.
 */
package com.welritro.library.app;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.welritro.library.webkit.InternetWebView;

import unnamed.AppResources.Ids;
import unnamed.AppResources.Layouts;

public class WebKitActivity extends SupportV4Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBarView().setActionMode(32);
		getActionBarView().setActionMode(16);
		getActionBarView().setActionMode(8);
		setContentView(Layouts.webkit_activity);

		// A missing extra gives null, and InternetWebView.loadUrl calls startsWith on it, which
		// would throw.
		String url = getIntent().getStringExtra("url");

		InternetWebView webView = (InternetWebView) findViewById(Ids.webkit_activity_webview);
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		Log.e(">>>>", "KeyCode");
		switch (keyCode) {
		// Back finishes at once; returning true marks the key as consumed so the superclass never
		// sees it.
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

}
