/*
 * Cache record for a game download, keyed by subId. It holds title, description, package name,
 * icon, source URL and the state fields reason and sysStatus. A unique index keeps downloadId
 * distinct across rows. recv, total and index have no column mapping, so objects loaded from the
 * database carry 0 in them until callers set them.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * DESC  游戏下载数据缓存
 */
@DatabaseTable(tableName = "download_manager")
public class DownloadCache {
    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "desc")
    private String desc;

    /**
     * The unique index download_index rejects a second row with the same downloadId, so two subIds
     * cannot share one.
     */
    @DatabaseField(columnName = "downloadId", uniqueIndex = true, uniqueIndexName = "download_index")
    private long downloadId;

    /**
     * The column default 0 covers rows inserted without a reason; the Java field also starts at 0.
     */
    @DatabaseField(columnName = "reason", defaultValue = "0")
    private int reason;

    @DatabaseField(columnName = "sys_status")
    private String sysStatus;

    @DatabaseField(columnName = "pkgname")
    private String pkgname;

    @DatabaseField(columnName = "icon", dataType = DataType.STRING_BYTES)
    private String icon;

    /**
     * The primary key is supplied by the caller, not generated, so it is set before saving.
     * Writing the same subId again addresses the same row.
     */
    @DatabaseField(columnName = "subId", id = true)
    private String subId;

    @DatabaseField(columnName = "url")
    private String url;

    /**
     * Not annotated with DatabaseField, so ORMLite neither stores nor loads it. The same holds for
     * total and index.
     */
    private long recv;
    private long total;
    private int index;

    public String getDesc() {
        return desc;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public String getPackaegName() {
        return pkgname;
    }

    public int getReason() {
        return reason;
    }

    public long getRecv() {
        return recv;
    }

    public String getSubId() {
        return subId;
    }

    public String getSysStatus() {
        return sysStatus;
    }

    public String getTitle() {
        return title;
    }

    public long getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPackaegName(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setRecv(long recv) {
        this.recv = recv;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
