/*
 * Cached game-list chunk for one class: a class_id, a pidx value and a JSON payload stored as
 * bytes, under a database-generated row id. It has only getters, so ORMLite fills it when reading
 * rows.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 分类游戏缓存数据
 */
@DatabaseTable(tableName = "class_game")
public class ClassListGameHolder {
	@DatabaseField(columnName = "_id", generatedId = true)
	private int _id;

	/**
	 * Indexed under the name class_id_index, so queries that filter by class_id can use the index.
	 */
	@DatabaseField(columnName = "class_id", index = true, indexName = "class_id_index")
	private String classId;

	@DatabaseField(columnName = "pidx")
	private int pidx;

	@DatabaseField(columnName = "data", dataType = DataType.STRING_BYTES)
	private String data;

	public String getClass_id() {
		return classId;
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
