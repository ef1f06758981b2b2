/*
 * Carries one push message, an optional icon with title, content, scheme and extra strings, across
 * a Parcel; the fields are set once in the constructor and only read afterwards. writeToParcel and
 * the CREATOR must keep the same field order, because a Parcel holds no names and the reader takes
 * each value in the order it was written.
 */
package com.taldavia.ext.act.push;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push as other apps hand it to IPushAPI.addPush. Parcel order: int flag and the icon bitmap
 * (flag 0 when there is none), then title, content, scheme, extra.
 */
public class PushItemInfo implements Parcelable {

    private Bitmap icon;
    private String title;
    private String content;
    private String scheme;
    private String extra;

    public PushItemInfo(Bitmap icon, String title, String content, String scheme, String extra) {
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.scheme = scheme;
        this.extra = extra;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getScheme() {
        return scheme;
    }

    public String getExtra() {
        return extra;
    }

    public static final Parcelable.Creator<PushItemInfo> CREATOR = new Parcelable.Creator<PushItemInfo>() {

        @Override
        public PushItemInfo[] newArray(int size) {
            return new PushItemInfo[size];
        }

        @Override
        public PushItemInfo createFromParcel(Parcel source) {
            Bitmap icon = null;
            // The int written before the icon tells whether a bitmap follows; with 0 nothing is
            // read for it and the icon stays null.
            if (source.readInt() != 0) {
                icon = Bitmap.CREATOR.createFromParcel(source);
            }
            // Java evaluates arguments left to right, so the four reads fill title, content,
            // scheme and extra in the order they were written.
            return new PushItemInfo(icon, source.readString(), source.readString(),
                    source.readString(), source.readString());
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (icon != null) {
            dest.writeInt(1);
            icon.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(scheme);
        dest.writeString(extra);
    }

}
