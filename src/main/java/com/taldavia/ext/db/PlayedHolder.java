/*
 * ORMLite mapping for the played table: one row per subId, holding a play counter and the
 * last-play time in milliseconds, which PlayedHelper and the played_list view sort on.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "played")
public class PlayedHolder {
	@DatabaseField(id = true, columnName = "subid")
	private String subId;
	@DatabaseField(defaultValue = "0", columnName = "count")
	private int count;
	@DatabaseField(dataType = DataType.LONG, columnName = "last")
	private long last;

	public int getCount() {
		return count;
	}

	public long getLast() {
		return last;
	}

	public String getSubId() {
		return subId;
	}

	/**
	 * Package-private, so only code in this package can change the counter or the key.
	 */
	void setCount(int count) {
		this.count = count;
	}

	public void setLast(long last) {
		this.last = last;
	}

	void setSubId(String subId) {
		this.subId = subId;
	}

}
