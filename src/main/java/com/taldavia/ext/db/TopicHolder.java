/*
 * ORMLite mapping for the topic table, keyed by id. A holder is built either by ORMLite from a row
 * or from JSON through fromJson, which is the only outside route to the JSON constructor.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "topic")
public class TopicHolder {
	@DatabaseField(columnName = "count")
	private int count;
	@DatabaseField(id = true, columnName = "id")
	private String id;
	@DatabaseField(columnName = "describe")
	private String describe;
	@DatabaseField(columnName = "logo")
	private String logo;
	@DatabaseField(columnName = "lastModifyTime")
	private long lastModifyTime;

	public TopicHolder() {
	}

	/**
	 * getString throws JSONException when id, describe or logo is absent, while optLong turns a
	 * missing lastModifyTime into 0. count is never read from JSON, so it stays 0. For example,
	 * {"id":"7","describe":"d","logo":"l"} gives lastModifyTime 0 and count 0.
	 */
	private TopicHolder(JSONObject json) throws JSONException {
		id = json.getString("id");
		describe = json.getString("describe");
		logo = json.getString("logo");
		lastModifyTime = json.optLong("lastModifyTime");
	}

	public static TopicHolder fromJson(JSONObject json)throws JSONException {
		return new TopicHolder(json);
	}

	public int getCount() {
		return count;
	}

	public String getId() {
		return id;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * Returns the describe column; the class has no separate name field.
	 */
	public String getName() {
		return describe;
	}
}
