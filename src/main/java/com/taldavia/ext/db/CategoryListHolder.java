/*
 * Holds one chunk of the category list as serialized JSON text plus a pidx value, using ORMLite
 * column mappings. Instances come from create, or from the empty constructor when ORMLite reads
 * them back.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import org.json.JSONObject;

/**
 * 分类列表的缓存数据
 * 
 */
public class CategoryListHolder {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int _id;

    @DatabaseField(columnName = "pidx")
    private int pidx;

    /**
     * STRING_BYTES stores the text as a byte array instead of a text column.
     */
    @DatabaseField(columnName = "data", dataType = DataType.STRING_BYTES)
    private String data;

    public static CategoryListHolder create(JSONObject data, int pidx) {
        return new CategoryListHolder(data, pidx);
    }

    public CategoryListHolder() {

    }

    private CategoryListHolder(JSONObject data, int pidx) {
        this.pidx = pidx;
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
