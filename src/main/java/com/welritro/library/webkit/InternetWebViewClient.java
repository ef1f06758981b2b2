/*
 * Feeds page-load events back to InternetWebView. A page start sets loading, records currentUrl
 * and asks for the loading overlay. A finish reports success. An error blanks the page, maps the
 * WebView error code to a LoadStatus and reports failure.
 */
package com.welritro.library.webkit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.AppContext;
import unnamed.LoadStatus;

class InternetWebViewClient extends WebViewClient {

	private boolean loading;
	private InternetWebView webView;

	public InternetWebViewClient(InternetWebView webView) {
		this.webView = webView;
	}

	/**
	 * Always false, so shouldOverrideUrlLoading takes only its first branch.
	 */
	private boolean shouldOpenExternally(String url) {
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loading = false;
		webView.showResult(true, null, LoadStatus.HTTP_OK);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		loading = true;
		webView.currentUrl = url;
		webView.showLoading(false);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		webView.clearContent();
		// The initial HTTP_OK is always overwritten. Connect, timeout, host-lookup and file errors
		// become HTTP_NETWORK_NOT_READY, IO becomes HTTP_IO_EXCEPTION, and any other code becomes
		// HTTP_UNKNOWN_EXCEPTION.
		LoadStatus errorType = LoadStatus.HTTP_OK;
		switch (errorCode) {
		case WebViewClient.ERROR_CONNECT:
		case WebViewClient.ERROR_TIMEOUT:
		case WebViewClient.ERROR_HOST_LOOKUP:
		case WebViewClient.ERROR_FILE:
			errorType = LoadStatus.HTTP_NETWORK_NOT_READY;
			break;
		case WebViewClient.ERROR_IO:
			errorType = LoadStatus.HTTP_IO_EXCEPTION;
			break;

		default:
			errorType = LoadStatus.HTTP_UNKNOWN_EXCEPTION;
		}
		webView.showResult(false, null, errorType);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		webView.showResult(false, null, LoadStatus.HTTP_OK);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!shouldOpenExternally(url)) {
			// The URL is loaded in the same WebView, so links never leave the view.
			view.loadUrl(url);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getAppContext().startActivity(intent);
		}
		// Returning true tells the WebView this client has handled the URL itself.
		return true;
	}
}
