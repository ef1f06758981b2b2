/*
 * Maps one stored push message to a row of the push table through ORMLite annotations, with the
 * no-argument constructor and setters ORMLite uses to build rows. Holders sort newest first
 * through compareTo.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送消息，source 1 来自其他应用，2 来自 mqtt；status 0 未读，1 已读
 */
@DatabaseTable(tableName = "push")
public class PushHolder implements Comparable<PushHolder> {

    /**
     * The id column is the table's primary key, which ORMLite's id-based lookups and updates use.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "status")
    private int status;

    /**
     * STRING_BYTES stores the string as bytes in the column rather than as text.
     */
    @DatabaseField(columnName = "data", dataType = DataType.STRING_BYTES)
    private String data;

    @DatabaseField(columnName = "time")
    private long timestamp;

    @DatabaseField(columnName = "source")
    private int source;

    @DatabaseField(columnName = "mqttid")
    private String mqttid;

    public PushHolder() {

    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSource() {
        return source;
    }

    public String getMqttid() {
        return mqttid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setMqttid(String mqttid) {
        this.mqttid = mqttid;
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(PushHolder another) {
        // A larger timestamp sorts first: for times 200 and 100, the 200 holder compares as -1
        // against the 100 one. Comparing with < and == avoids the overflow that subtracting two
        // longs into an int could cause.
        return timestamp < another.timestamp ? 1 : (timestamp == another.timestamp ? 0 : -1);
    }
}
