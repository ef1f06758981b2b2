/*
 * Wraps a WebView and a ViewEmptyHolder loading overlay that are inflated from one layout, and
 * wires in InternetWebViewClient and InternetWebChromeClient. The view client calls back into
 * showLoading and showResult as pages start, finish or fail, and writes currentUrl directly.
 * loadUrl records the first non-JavaScript URL as homeUrl. The back key walks the WebView history
 * before it is passed on.
 */
package com.welritro.library.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welritro.library.widget.ViewEmptyHolder;

import java.lang.reflect.Method;
import java.util.Map;

import unnamed.AppResources.Ids;
import unnamed.AppResources.Layouts;
import unnamed.LoadStatus;

public class InternetWebView extends FrameLayout implements View.OnClickListener {

	/**
	 * Both URLs are package-private so InternetWebViewClient can write currentUrl directly.
	 */
	String homeUrl;
	String currentUrl;
	private WebView webView;
	private InternetWebViewClient webViewClient;
	private InternetWebChromeClient chromeClient;
	private ViewEmptyHolder loadingHolder;
	/**
	 * Defaults to false, so the overlay stays hidden during loads until setShowProgress(true) is
	 * called.
	 */
	private boolean showProgress;

	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean ret = false;
			// Only ACTION_DOWN is handled, so the matching ACTION_UP passes through. With no
			// history left, ret stays false and the back key goes on to the activity.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (webView.canGoBack()) {
						webView.goBack();
						ret = true;
					}
					break;
				}
			}
			return ret;
		}
	};

	public InternetWebView(Context context) {
		super(context);
		initView(context);
	}

	public InternetWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View view = inflate(context, Layouts.webkit_layout, this);
		webView = (WebView) view.findViewById(Ids.webkit);
		loadingHolder = (ViewEmptyHolder) view.findViewById(Ids.loading);
		// Starts hidden; showLoading makes it visible only when showProgress is set.
		loadingHolder.setVisibility(View.INVISIBLE);

		chromeClient = new InternetWebChromeClient(this);
		webViewClient = new InternetWebViewClient(this);
		webView.setWebViewClient(webViewClient);
		webView.setOnKeyListener(keyListener);
		webView.setWebChromeClient(chromeClient);

		configureSettings();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void configureSettings() {

		WebSettings webSettings = webView.getSettings();

		if (webSettings != null) {
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			CookieManager.getInstance().setAcceptCookie(true);
			webSettings.setUseWideViewPort(false);
			webSettings.setLoadWithOverviewMode(false);
			webSettings.setSaveFormData(true);
			webSettings.setSavePassword(false);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

			// ECLAIR_MR1 and older offer only setPluginsEnabled; later releases use
			// setPluginState.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
				webSettings.setPluginsEnabled(false);
			} else {
				webSettings.setPluginState(WebSettings.PluginState.OFF);
			}

			webSettings.setSupportZoom(true);
			webSettings.setSupportMultipleWindows(false);

			// These four calls act on this FrameLayout wrapper, not on the inner WebView.
			setLongClickable(true);
			setScrollbarFadingEnabled(true);
			setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			setDrawingCacheEnabled(true);

			webSettings.setAppCacheEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);
		}
	}

	public void loadUrl(String url) {

		// javascript: URLs run script in the current page and never become homeUrl. url must not
		// be null, because startsWith would throw. Example: loading page a and then page b leaves
		// homeUrl as a.
		if (url.startsWith("javascript:")) {
			webView.loadUrl(url);
		} else {
			if (TextUtils.isEmpty(homeUrl)) {
				homeUrl = url;
			}
			webView.loadUrl(url);
		}
	}

	public void showLoading(boolean emptyData) {

		// With showProgress false this does nothing, so page starts show no overlay.
		if (showProgress) {
			loadingHolder.setVisibility(View.VISIBLE);
			loadingHolder.showLoading(emptyData);
		}
	}

	public void showResult(boolean loadSuccess, Map<LoadStatus, String> customMessage, LoadStatus failOn) {
		// The overlay is hidden whether the load succeeded or failed, then the outcome is passed
		// on to it.
		loadingHolder.setVisibility(View.INVISIBLE);
		loadingHolder.showResult(loadSuccess, customMessage, failOn);
	}

	public void reloadPage() {
		webView.reload();
	}

	void clearContent() {
		// Replaces the shown page with an empty document by running script; the view client calls
		// this when a load fails.
		webView.loadUrl("javascript:document.write(\"\");");
	}

	@SuppressLint("NewApi")
	public void pauseWebView() {

		try {
			// onPause is looked up by reflection at run time. If it is missing or throws, the
			// exception is swallowed and nothing happens.
			Method m = webView.getClass().getMethod("onPause");
			m.invoke(webView, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	public void resumeWebView() {

		try {
			// Same reflective pattern as pauseWebView; any failure is ignored.
			Method m = webView.getClass().getMethod("onResume");
			m.invoke(webView, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		// Reloads whichever view was clicked.
		reloadPage();
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

}
