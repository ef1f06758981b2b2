/*
 * Stores an mqttId, an int status and a timestamp under a caller-set primary key id. All fields go
 * through plain getters and setters with no checks.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * mqtt 推送任务缓存数据
 */
@DatabaseTable(tableName = "mqtt")
public class MqttHolder {

    @DatabaseField(columnName = "id",id = true)
    private String id;

    @DatabaseField(columnName = "mqttId")
    private String mqttId;

    /**
     * The Java field timestamp maps to the column named "time", so database queries refer to
     * "time".
     */
    @DatabaseField(columnName = "time")
    private long timestamp;

    @DatabaseField(columnName = "status")
    private int status;

    public String getId() {
        return id;
    }

    public String getMqttId() {
        return mqttId;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMqttId(String mqttId) {
        this.mqttId = mqttId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamps) {
        this.timestamp = timestamps;
    }
}
