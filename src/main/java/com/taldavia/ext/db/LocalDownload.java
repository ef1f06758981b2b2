/*
 * Persisted state of one local download: a caller-supplied numeric id, source URL, target path,
 * status text, the counters total and recv, and an int reason. getStatus never returns null,
 * because an unset status is replaced by the text of DownloadState.QUEUE. The column defaults
 * cover rows inserted without those values.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldavia.ext.download.DownloadState;

@DatabaseTable(tableName = "local_download")
public class LocalDownload {

    @DatabaseField(columnName = "id", id = true)
    private long id;

    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "path")
    private String path;

    /**
     * The database default "queue" covers rows inserted without a status; objects in memory rely
     * on getStatus instead.
     */
    @DatabaseField(columnName = "status", defaultValue = "queue")
    private String status;

    @DatabaseField(columnName = "total", defaultValue = "0")
    private long total;

    @DatabaseField(columnName = "recv", defaultValue = "0")
    private long recv;

    @DatabaseField(columnName = "reason", defaultValue = "0")
    private int reason;

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getReason() {
        return reason;
    }

    public long getRecv() {
        return recv;
    }

    public String getStatus() {
        // Lazily fills a null status with DownloadState.QUEUE.toString() and keeps it in the
        // field. The getter therefore has a side effect, and later reads return that same value.
        if (status == null) {
            status = DownloadState.QUEUE.toString();
        }

        return status;
    }

    public long getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setRecv(long recv) {
        this.recv = recv;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
