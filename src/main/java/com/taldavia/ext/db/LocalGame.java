/*
 * Records an installed game by id, with its package name and an upgrade flag. The flag is kept as
 * an int column, 1 or 0 from the constructor, and isUpgrade reads it back as a boolean.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * DESC 本地安装游戏数据缓存
 */
@DatabaseTable(tableName = "local_game_cache")
public class LocalGame {

    @DatabaseField(columnName = "packageName")
    private String pkgname;
    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "upgrade", dataType = DataType.INTEGER)
    private int upgrade;

    public LocalGame() {

    }

    /**
     * Leaves pkgname null until setPkgName is called.
     */
    public LocalGame(String gameid, boolean upgrade) {
        this.id = gameid;
        this.upgrade = upgrade ? 1 : 0;
    }

    public String getId() {
        return id;
    }

    public String getPkgName() {
        return pkgname;
    }

    public boolean isUpgrade() {
        // Any positive stored value counts as true; for example, 1 gives true and 0 gives false.
        return upgrade > 0;
    }

    public void setPkgName(String name) {
        this.pkgname = name;
    }
}
