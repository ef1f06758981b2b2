/*
 * ORMLite mapping for rank_game rows: each holds a string payload under a rank id, with a
 * database-generated _id and an integer pidx. It declares no constructor or setters, so ORMLite
 * builds instances through the implicit no-argument constructor.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rank_game")
public class RankGameHolder {

	@DatabaseField(generatedId = true, columnName = "_id")
	private int _id;
	@DatabaseField(index = true, indexName = "rank_game_id_index", columnName = "rank_id")
	private String rankId;
	/**
	 * STRING_BYTES stores the string as a byte array column rather than as text.
	 */
	@DatabaseField(dataType = DataType.STRING_BYTES, columnName = "data")
	private String data;
	@DatabaseField(columnName = "pidx")
	private int pidx;

	public String getData() {
		return data;
	}

	public int getPidx() {
		return pidx;
	}

	public String getRank_id() {
		return rankId;
	}

	public int get_id() {
		return _id;
	}
}
