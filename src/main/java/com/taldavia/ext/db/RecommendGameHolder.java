/*
 * ORMLite mapping for the recommend table: a generated _id, a string payload stored as bytes, an
 * integer pidx and a style number.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "recommend")
public class RecommendGameHolder {

	@DatabaseField(generatedId = true, columnName = "_id")
	private int _id;
	@DatabaseField(dataType = DataType.STRING_BYTES, columnName = "data")
	private String data;
	@DatabaseField(columnName = "pidx")
	private int pidx;
	/**
	 * The column is declared with a default of 0, so a row inserted without this column reads back
	 * as style 0.
	 */
	@DatabaseField(defaultValue = "0", columnName = "style")
	private int style;

	public String getData() {
		return data;
	}

	public int getPidx() {
		return pidx;
	}

	public int getStyle() {
		return style;
	}

	public int get_id() {
		return _id;
	}
}
