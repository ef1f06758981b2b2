/*
 * Loads the detail of one game, identified by a sub id. createPageWidget fetches it with a GET
 * request carrying pId, parses the response's "data" object into a GameHolder and stores it in the
 * local game table with createOrUpdate. createNextPageWidget instead reads the row with that id
 * from the same table. createStatusWidget also wraps its result in a GameDetailResult, which has
 * content only when a holder was obtained.
 */
package com.taldavia.ext.act.detail;

import android.content.Context;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;
import com.j256.ormlite.dao.Dao;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.model.ApiRequest;
import com.taldavia.ext.model.GameListLoader;

import java.sql.SQLException;

import org.json.JSONObject;

import unnamed.LoadStatus;

public class GameDetailLoader extends GameListLoader{

	private String subId;
	public GameDetailLoader(Context context, LoadStateListener stateListener, String subId){
		super(context, stateListener);
		this.subId = subId;
	}
	@Override
	protected LoadResult createPageWidget(int page) {
		ApiRequest apiRequest = new ApiRequest(buildUrl("product/simpleDetail.do"));
		apiRequest.setUseDefaults(true);
		apiRequest.setUseGet(true);
		apiRequest.addParam("pId", subId);
		LoadStatus stateStatus = apiRequest.request();
		if(stateStatus != LoadStatus.HTTP_OK){
			return new GameDetailResult(null, stateStatus);
		}else{
			JSONObject json = apiRequest.getJson();
			// A reply that arrived with HTTP_OK but whose status field is not "ok" still carries
			// HTTP_OK, only with no holder, so callers must test hasContent rather than the
			// status.
			if(!"ok".equals(json.optString("status"))){
				return new GameDetailResult(null, stateStatus);
			}else{
				GameHolder holder = null;
				// Parse or database errors are only printed. The holder returned is then null if
				// parsing failed, or parsed but unsaved if the write failed.
				try {
					holder = GameHolder.parse(json.getJSONObject("data"));
					HallApp.getInstance().getDbHelper().getGameDao().createOrUpdate(holder);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return new GameDetailResult(holder, stateStatus);
			}
		}
	}
	@Override
	protected LoadResult createStatusWidget(LoadStatus state) {
		return new GameDetailResult(null, state);
	}
	@Override
	protected LoadResult createNextPageWidget(int page) {
		GameHolder holder = null;
		Dao<GameHolder, String> dao = HallApp.getInstance().getDbHelper().getGameDao();
		try {
			holder = dao.queryForId(subId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A missing row and a failed query both yield HTTP_RESPONSE_ERROR with no holder.
		return new GameDetailResult(holder, holder != null ? LoadStatus.HTTP_OK : LoadStatus.HTTP_RESPONSE_ERROR);
	}
}
