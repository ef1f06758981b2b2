/*
 * Base for load results: it holds a status and a message map keyed by status, and subclasses parse
 * the JSON payload and report whether it has content.
 */
package com.welritro.library.widget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.LoadStatus;

public abstract class LoadResult {

	private LoadStatus status;
	private HashMap<LoadStatus, String> messages;

	public LoadResult(JSONObject resultObj, LoadStatus status) {
		this.status = status;
		
		// parseJson runs inside this superclass constructor, so field initializers in a subclass
		// run afterwards and overwrite values that parseJson set.
		if (status == LoadStatus.HTTP_OK && resultObj != null) {
			this.parseJson(resultObj);
		}
	}

	/**
	 * Parses the response; only called when the status is HTTP_OK and the object is not null.
	 */
	protected abstract void parseJson(JSONObject jsonObject);

	public LoadStatus getStatus() {
		return status;
	}

	public void setStatus(LoadStatus status) {
		this.status = status;
	}
	
	/**
	 * The map is created on first access, so it is never null and callers can add messages to it.
	 */
	public Map<LoadStatus, String> getMessages() {
		if (messages == null) {
			messages = new HashMap<LoadStatus, String>();
		}
		return messages;
	}
	
	public abstract boolean hasContent();
}
