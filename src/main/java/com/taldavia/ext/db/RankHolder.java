/*
 * ORMLite mapping for the rank table, keyed by id, which can also be built from a JSON object.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "rank")
public class RankHolder {

	@DatabaseField(id = true, columnName = "id")
	private String id;
	@DatabaseField(columnName = "name")
	private String name;

	/**
	 * ORMLite needs this no-argument constructor to build instances from rows.
	 */
	public RankHolder() {

	}

	/**
	 * optString returns an empty string for a missing key instead of throwing, so any JSON object
	 * yields a holder.
	 */
	public RankHolder(JSONObject json) {
		this.id = json.optString("id");
		this.name = json.optString("name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
