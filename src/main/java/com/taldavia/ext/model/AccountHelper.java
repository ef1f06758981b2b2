package com.taldavia.ext.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.AppHelper;

/**
 * Keeps the signed-in account in the app's preferences and tells the screens when one arrives.
 */
public final class AccountHelper {

	private static final String KEY_ACCOUNT = "account";

	/**
	 * The saved account, or null while logged out.
	 */
	public static AccountInformation load(Context context) {
		String json = new AppHelper(context).getString(KEY_ACCOUNT, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new AccountInformation(new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the account and sends the local login broadcast with it as "result".
	 */
	public static void save(Context context, AccountInformation info) {
		AppHelper helper = new AppHelper(context);
		helper.putString(KEY_ACCOUNT, info.toJson());
		helper.commit();
		Intent intent = new Intent("com.ry.gamecenter.tv.login");
		intent.putExtra("result", info);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
