package com.taldavia.ext.model;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import unnamed.DeviceInfo;
import unnamed.HashUtil;
import unnamed.HttpRequest2;
import unnamed.LoadStatus;

/**
 * A request to the hall's servers. Default params name the app and the device; a signed request
 * gets a "sign" param over its sorted params, and a secure one always sends its params in a POST
 * body.
 */
public class ApiRequest extends HttpRequest2 {

	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	/**
	 * Base of every hall server path.
	 */
	public static final String BASE_URL = "http://api.service.example/";

	private boolean signed;
	private boolean secure;

	public ApiRequest(String url) {
		super(url);
	}

	/**
	 * Params every server call may carry; also appended to download urls.
	 */
	public static HashMap<String, String> defaultParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", DeviceInfo.getAppKey());
		params.put("version", DeviceInfo.getVersion());
		params.put("device", DeviceInfo.getDeviceUuid());
		return params;
	}

	@Override
	protected HashMap<String, String> createDefaultParams() {
		// Called from the base constructor, before this class's fields are set
		return defaultParams();
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	/**
	 * md5 of the sorted query followed by the key, or null when there are no params.
	 */
	public String signPayload(Params params, String key) {
		if (params == null || params.isEmpty()) {
			return null;
		}
		try {
			return HashUtil.md5Hex((params.toSortedQuery() + key).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Sends the request and returns its status; the answer is then in getJson.
	 */
	public LoadStatus getStatusCode() {
		if (secure) {
			setUseGet(false);
		}
		// A sign the caller added itself is kept
		if (signed && getParams() != null && !getParams().getValues().containsKey("sign")) {
			addParam("sign", signPayload(getParams(), SIGN_KEY));
		}
		return request();
	}

	/**
	 * Posts the values of the given keys to a server path and returns the answer's JSON text, or
	 * null when the request fails.
	 */
	public static String sendRequest(Context context, String path, String[] keys, Map<String, Object> values, boolean signed) {
		ApiRequest request = new ApiRequest(BASE_URL + path);
		request.setUseDefaults(true);
		request.setSigned(signed);
		for (String key : keys) {
			Object value = values.get(key);
			request.addParam(key, value == null ? "" : String.valueOf(value));
		}
		try {
			if (request.getStatusCode() == LoadStatus.HTTP_OK) {
				return request.getJson().toString();
			}
		} catch (IllegalStateException e) {
			// airplane mode
		}
		return null;
	}
}
