/*
 * Maps one game category from server JSON to a cache row. create and the private constructor read
 * five string keys and throw JSONException if any is missing. The no-argument constructor lets
 * ORMLite build rows when reading. Note the key swap: the JSON "index" value becomes the
 * primary-key column "id", while the JSON "id" goes to category_id and comes back out through
 * getId.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏分类
 */
@DatabaseTable(tableName = "category")
public class GameCategoryHolder {

    /**
     * The primary key is taken from the JSON "index", so two categories with the same index value
     * map to the same row.
     */
    @DatabaseField(columnName = "id", id = true)
    private String index;

    @DatabaseField(columnName = "category_id")
    private String categoryId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "channelId")
    private String channelId;

    @DatabaseField(columnName = "iconPath")
    private String iconPath;

    public static GameCategoryHolder create(JSONObject categoryJson) throws JSONException {
        return new GameCategoryHolder(categoryJson);
    }

    public GameCategoryHolder(){

    }

    private GameCategoryHolder(JSONObject categoryJson) throws JSONException {
        // getString also converts non-string values; for example, an index of 3 becomes "3".
        index = categoryJson.getString("index");
        categoryId = categoryJson.getString("id");
        name = categoryJson.getString("name");
        channelId = categoryJson.getString("channelId");
        iconPath = categoryJson.getString("iconPath");
    }

    public String getChannelId() {
        return channelId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getId() {
        return categoryId;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(String id) {
        this.categoryId = id;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GameCategoryHolder [index=" + index + ", id=" + categoryId + ", name=" + name
                + ", channelId=" + channelId + ", iconPath=" + iconPath + "]";
    }

}
