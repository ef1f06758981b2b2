package unnamed;

import android.os.Bundle;

import com.taldavia.ext.model.ApiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One pay session as its starter hands it over in "CustomPayBundle" ("sessionId" and whatever else
 * the billing service needs): the url a phone scans to pay, and the params of the status poll.
 */
public class CustomPayInfo {

	/**
	 * Billing page that takes the payment of a session.
	 */
	private static final String PAY_PAGE_URL = ApiRequest.BASE_URL + "pay/qrpay.do";

	private final Map<String, Object> values = new TreeMap<String, Object>();

	public static CustomPayInfo parse(Bundle bundle) {
		CustomPayInfo info = new CustomPayInfo();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value != null) {
				info.values.put(key, value);
			}
		}
		return info;
	}

	/**
	 * The pay page with the session's values as its query, e.g. …/pay/qrpay.do?sessionId=ab12&suid=7.
	 */
	public String buildPayUrl() {
		StringBuilder url = new StringBuilder(PAY_PAGE_URL);
		char separator = '?';
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			url.append(separator).append(encode(entry.getKey())).append('=')
					.append(encode(String.valueOf(entry.getValue())));
			separator = '&';
		}
		return url.toString();
	}

	public Map<String, Object> buildPayMap() {
		return new HashMap<String, Object>(values);
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
