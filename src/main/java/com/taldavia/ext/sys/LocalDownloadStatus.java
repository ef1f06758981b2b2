/*
 * Parcelable snapshot of one download's progress, copied from a DownloadCache so it can be
 * returned across the IThirdPartApi binder. writeToParcel and CREATOR.createFromParcel must handle
 * the five fields in the same order: subId, downloadId, sysStatus, received, total.
 */
package com.taldavia.ext.sys;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldavia.ext.db.DownloadCache;

public class LocalDownloadStatus implements Parcelable {
    private String subId;
    private long downloadId;
    private String sysStatus;
    private long received;
    private long total;


    /**
     * Used by createFromParcel, which then fills the fields directly.
     */
    public LocalDownloadStatus() {

    }


    /**
     * Copies the values once at construction, so later changes to the cache do not show in this
     * object.
     */
    public LocalDownloadStatus(DownloadCache cache) {
        subId = cache.getSubId();
        downloadId = cache.getDownloadId();
        sysStatus = cache.getSysStatus();
        received = cache.getRecv();
        total = cache.getTotal();
    }

    public static final Parcelable.Creator<LocalDownloadStatus> CREATOR = new Parcelable.Creator<LocalDownloadStatus>() {

        @Override
        public LocalDownloadStatus[] newArray(int size) {
            return new LocalDownloadStatus[0];
        }

        @Override
        public LocalDownloadStatus createFromParcel(Parcel source) {
            // Fields are read in exactly the order writeToParcel writes them. Reordering either
            // side shifts every later value.
            LocalDownloadStatus status = new LocalDownloadStatus();
            status.subId = source.readString();
            status.downloadId = source.readLong();
            status.sysStatus = source.readString();
            status.received = source.readLong();
            status.total = source.readLong();
            return status;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subId);
        dest.writeLong(downloadId);
        dest.writeString(sysStatus);
        dest.writeLong(received);
        dest.writeLong(total);
    }

}
