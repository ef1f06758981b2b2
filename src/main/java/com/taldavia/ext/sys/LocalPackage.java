/*
 * Parcelable view of one installed game (id, upgrade flag, package name), returned by
 * IThirdPartApi.getLocalPackage. The write and read sides keep the same field order.
 */
package com.taldavia.ext.sys;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldavia.ext.db.LocalGame;

public class LocalPackage implements Parcelable {

    private String id;
    private boolean upgradable;
    private String pkgName;

    public LocalPackage() {

    }

    /**
     * Copies the three values from the LocalGame when the object is built.
     */
    public LocalPackage(LocalGame game) {
        id = game.getId();
        upgradable = game.isUpgrade();
        pkgName = game.getPkgName();
    }


    public static final Parcelable.Creator<LocalPackage> CREATOR = new Parcelable.Creator<LocalPackage>() {

        @Override
        public LocalPackage[] newArray(int size) {
            return new LocalPackage[0];
        }

        @Override
        public LocalPackage createFromParcel(Parcel source) {
            LocalPackage lp = new LocalPackage();
            lp.id = source.readString();
            // The flag is stored as one byte: 1 reads as true, and any other value reads as false.
            lp.upgradable = source.readByte() == 1;
            lp.pkgName = source.readString();
            return lp;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (upgradable ? 1 : 0));
        dest.writeString(pkgName);
    }

}
