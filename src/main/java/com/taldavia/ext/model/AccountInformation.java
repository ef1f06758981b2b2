package com.taldavia.ext.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ParcelFactory;
import unnamed.ParcelableHelper;

/**
 * The signed-in account as the account app hands it over: {"suid":…, "nickname":…}. The whole
 * JSON text is kept, so the account can be stored and parcelled as it came.
 */
public class AccountInformation implements Parcelable {

	private String json;
	private String uid;
	private String displayName;

	public AccountInformation(JSONObject object) {
		this.json = object.toString();
		this.uid = object.optString("suid");
		this.displayName = object.optString("nickname");
	}

	public String getUid() {
		return uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * An account without a uid cannot be used with the account backend.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(uid);
	}

	public String toJson() {
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	public static final Parcelable.Creator<AccountInformation> CREATOR = ParcelableHelper
			.createCreator(new ParcelFactory<AccountInformation>() {

				@Override
				public AccountInformation createFromParcel(Parcel parcel, ClassLoader classLoader) {
					try {
						return new AccountInformation(new JSONObject(parcel.readString()));
					} catch (JSONException e) {
						return null;
					}
				}

				@Override
				public AccountInformation[] newArray(int size) {
					return new AccountInformation[size];
				}
			});
}
