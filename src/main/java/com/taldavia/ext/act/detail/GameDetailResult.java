/*
 * Pairs one GameHolder, possibly null, with a LoadStatus. The base class receives no JSON and
 * parseJson does nothing, so hasContent depends only on whether a holder is present.
 */
package com.taldavia.ext.act.detail;

import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.db.GameHolder;

import org.json.JSONObject;

import unnamed.LoadStatus;

public class GameDetailResult extends LoadResult {

	@Override
	protected void parseJson(JSONObject json) {
		
	}
	public GameDetailResult(GameHolder gameHolder, LoadStatus status) {
		super(null, status);
		this.gameHolder = gameHolder;
	}
	
	@Override
	public boolean hasContent() {
		return gameHolder != null;
	}
	private GameHolder gameHolder;

	public GameHolder getGameHolder(){
		return gameHolder;
	}
}
