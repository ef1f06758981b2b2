/*
 * ORMLite mapping for topic_list rows, each placing one topic at position pidx.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "topic_list")
public class TopicListHolder {
	/**
	 * Stored as the topic's id in column topic_id. Without foreignAutoRefresh, a loaded topic has
	 * only its id filled in until it is refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "topic_id", foreignColumnName = "id")
	private TopicHolder topic;
	@DatabaseField(columnName = "pidx")
	private int pidx;

	public TopicListHolder() {

	}

	public TopicListHolder(TopicHolder topic, int pidx) {
		this.topic = topic;
		this.pidx = pidx;
	}

	public int getPidx() {
		return pidx;
	}

	public TopicHolder getTopic() {
		return topic;
	}
}
