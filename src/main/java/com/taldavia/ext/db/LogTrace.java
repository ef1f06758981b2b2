/*
 * One log entry stored as bytes under a database-generated id. The one-argument constructor builds
 * a row to insert, and the empty one lets ORMLite read rows back.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "logtrace")
public class LogTrace {

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "log", dataType = DataType.STRING_BYTES)
    private String log;

    public LogTrace() {
        
    }
    
    public LogTrace(String log) {
        this.log = log;
    }

    public int getId() {
        return id;
    }

    public String getLog() {
        return log;
    }
}
