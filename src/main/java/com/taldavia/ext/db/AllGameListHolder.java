/*
 * Cache row for one chunk of the all-games list. A JSON object is serialized to text and stored as
 * bytes, filed under a category id and a pidx value. Rows are built through create, and the empty
 * constructor lets ORMLite instantiate them when reading.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 全部游戏列表的缓存数据
 * 
 */
@DatabaseTable(tableName = "all_game")
public class AllGameListHolder {

    /**
     * Assigned by the database on insert, so it is 0 on an object from create until that object is
     * saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int _id;

    @DatabaseField(columnName = "cate_id", index = true)
    private String cateId;

    @DatabaseField(columnName = "pidx")
    private int pidx;

    @DatabaseField(columnName = "data", dataType = DataType.STRING_BYTES)
    private String data;

    public static AllGameListHolder create(JSONObject data, String cateId, int pidx) {
        return new AllGameListHolder(data, cateId, pidx);
    }

    public AllGameListHolder() {

    }

    private AllGameListHolder(JSONObject data, String cateId, int pidx) {
        this.cateId = cateId;
        this.pidx = pidx;
        // A null data object throws NullPointerException here.
        this.data = data.toString();
    }

    public String getData() {
        return data;
    }

    public int getPidx() {
        return pidx;
    }

    public int get_id() {
        return _id;
    }

}
