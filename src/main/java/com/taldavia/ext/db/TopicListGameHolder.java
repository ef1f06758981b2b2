/*
 * ORMLite mapping for topic_game rows. Each row holds one game's JSON text under a topic id,
 * together with its position pidx, and create is the way to build one from JSON.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "topic_game")
public class TopicListGameHolder {
	@DatabaseField(generatedId = true, columnName = "_id")
	private int _id;
	@DatabaseField(index = true, indexName = "topic_list_game_index", columnName = "topic_id")
	private String topicId;
	@DatabaseField(columnName = "pidx")
	private int pidx;
	@DatabaseField(dataType = DataType.STRING_BYTES, columnName = "data")
	private String data;

	public TopicListGameHolder() {

	}

	/**
	 * The JSON is kept as its toString text and stored as bytes. _id stays 0 until ORMLite assigns
	 * it on insert. For example, create(json, "12", 3) yields topicId "12" and pidx 3.
	 */
	private TopicListGameHolder(JSONObject json, String subjectId, int pidx) {
		this.topicId = subjectId;
		this.pidx = pidx;
		this.data = json.toString();
	}

	public static TopicListGameHolder create(JSONObject json, String subjectId,
			int pidx) {
		return new TopicListGameHolder(json, subjectId, pidx);
	}

	public String getData() {
		return data;
	}

	public int getPidx() {
		return pidx;
	}

	public String getTopic_id() {
		return topicId;
	}

	public int get_id() {
		return _id;
	}
}
