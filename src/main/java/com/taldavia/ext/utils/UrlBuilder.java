package com.taldavia.ext.utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A url with UTF-8 encoded params appended after '?' or '&'.
 */
public class UrlBuilder {

	private StringBuilder url;

	private boolean hasQuery;

	/**
	 * Throws MalformedURLException for a text that is no url.
	 */
	public UrlBuilder(String url) throws MalformedURLException {
		this.hasQuery = new URL(url).getQuery() != null;
		this.url = new StringBuilder(url);
	}

	/**
	 * A null value is appended as empty.
	 */
	public void addParams(Map<String, String> params) throws UnsupportedEncodingException {
		for (Entry<String, String> param : params.entrySet()) {
			url.append(hasQuery ? '&' : '?');
			hasQuery = true;
			url.append(URLEncoder.encode(param.getKey(), "UTF-8"));
			url.append('=');
			url.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
		}
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
