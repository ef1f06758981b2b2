/*
 * Carries the outcome of a topic game load: the games, the load status and the topic logo URL. All
 * of these are set through the constructor, since the base gets no JSON and parseJson does
 * nothing.
 */
package com.taldavia.ext.act.topic;

import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.db.GameHolder;

import org.json.JSONObject;

import unnamed.LoadStatus;

public class TopicGameResult extends LoadResult {
	
	private GameHolder[] holders;
	
	String logo;

	public TopicGameResult(GameHolder[] holders, LoadStatus status, String logo) {
		super(null, status);
		this.holders = holders;
		this.logo = logo;
	}

	@Override
	protected void parseJson(JSONObject json) {}

	@Override
	public boolean hasContent() {
		// Null and a zero-length array both count as no content.
		return holders != null && holders.length != 0;
	}
	
	public GameHolder[] getHolders() {
		return holders;
	}
	
	public String getLogo() {
		return logo;
	}

}
