/*
 * Chrome client for InternetWebView whose progress, icon and title callbacks do nothing.
 */
package com.welritro.library.webkit;

import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InternetWebChromeClient extends WebChromeClient {

	private InternetWebView webView;

	public InternetWebChromeClient(InternetWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Returning false from both dialog hooks leaves the alert or confirm to the WebView's
		// default handling instead of handling it here.
		return false;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return false;
	}
}
