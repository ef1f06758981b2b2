/*
 * Holds one status bar entry, its id, small and large icon bitmaps and two text lines, and carries
 * it across a Parcel. getOrder returns the id, so changing an item's id also moves it in any
 * ordering that uses getOrder.
 */
package com.taldavia.ext.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One status bar entry. The id also serves as its order: the bar keys views and updates by it.
 */
public class StatusBarItem implements Parcelable {

	private int id;
	private Bitmap icon;
	private Bitmap bigIcon;
	private String title;
	private String subtitle;

	public StatusBarItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder() {
		return id;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(Bitmap bigIcon) {
		this.bigIcon = bigIcon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public static final Parcelable.Creator<StatusBarItem> CREATOR = new Parcelable.Creator<StatusBarItem>() {

		@Override
		public StatusBarItem[] newArray(int size) {
			return new StatusBarItem[size];
		}

		@Override
		public StatusBarItem createFromParcel(Parcel source) {
			StatusBarItem item = new StatusBarItem();
			item.id = source.readInt();
			// readParcelable returns what writeParcelable wrote, null included, so either icon may
			// be absent; Bitmap's own class loader finds the Bitmap creator.
			item.icon = source.readParcelable(Bitmap.class.getClassLoader());
			item.bigIcon = source.readParcelable(Bitmap.class.getClassLoader());
			item.title = source.readString();
			item.subtitle = source.readString();
			return item;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order id, icon, bigIcon, title, subtitle must match the read order in CREATOR,
		// since the Parcel keeps no field names.
		dest.writeInt(id);
		dest.writeParcelable(icon, flags);
		dest.writeParcelable(bigIcon, flags);
		dest.writeString(title);
		dest.writeString(subtitle);
	}
}
