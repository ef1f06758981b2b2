/*
 * Opens a web game full screen in an InternetWebView. The URL comes from the "url" extra or,
 * failing that, from a data URI whose scheme starts with hallwebgame; if neither gives one, the
 * activity finishes. A fromapk query parameter is appended before loading, and the web view is
 * paused and resumed along with the activity.
 */
package com.taldavia.ext.act;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.welritro.library.webkit.InternetWebView;
import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

public class WekitH5Activity extends GameHallActivity {

	private InternetWebView webView;

	@Override
	public String initLayout() {
		return "webkit_h5_game";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionMode(4);
		getActionBarView().setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		Uri data = getIntent().getData();
		if (getIntent().getExtras() == null && data == null) {
			finish();
		} else {
		   	
		    String url = (extras != null) ? extras.getString("url") : null;
		    if (TextUtils.isEmpty(url) && data != null && data.getScheme().startsWith("hallwebgame")) {
		    	url = "http" + data.toString().substring("hallwebgame".length());
		    }
		    if (TextUtils.isEmpty(url))
		    	finish();
		    else {
		    	url = url.contains("?") ? (url + "&" + "fromapk=" + "xishuai") : (url + "?" + "fromapk=" + "xishuai");
				setContentView(R.layout.webkit_layout_act);
				webView = (InternetWebView) findViewById(R.id.wekit);
				webView.loadUrl(url);
		    }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(">>>>", "KeyCode");
		switch (keyCode) {
		// Back always closes the activity rather than moving through the web view's history.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// webView stays null when onCreate finished early, hence the null checks here and in
		// onResume.
		if (webView != null)
			webView.pauseWebView();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		if (webView != null)
			webView.resumeWebView();
		super.onResume();
	}
}
