/*
 * Records which games were played and reads them back, using the played table to hold each subId
 * with a play counter and a last-play time, reached through the application's shared database
 * helper. recordPlayed writes or refreshes one row per subId. getPlayedGames reads those rows
 * newest first and swaps each one for its game row.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldavia.ext.HallApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;

public class PlayedHelper {
	
	public static void recordPlayed(String subId){
		Dao<PlayedHolder,String> played = HallApp.getInstance().getDbHelper().getPlayedDao();
		try {
			PlayedHolder p = played.queryForId(subId);
			// A first play stores count 0 and each later play adds one, so the counter is one less
			// than the number of plays. Three calls for the same subId leave count 2.
			if(p == null){
				p = new PlayedHolder();
				p.setSubId(subId);
				p.setCount(0);
			}else{
				p.setCount(p.getCount() + 1);
			}
			p.setLast(Calendar.getInstance().getTimeInMillis());
			// createOrUpdate inserts when no row has this subId and updates the row otherwise. The
			// logged figure is the number of rows it changed.
			CreateOrUpdateStatus status = played.createOrUpdate(p);
			AppLog.log("Played update:"+subId+"   count:"+status.getNumLinesChanged());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取标记为最近玩过的游戏列表
	 */
	public static GameHolder[] getPlayedGames() {
		Dao<PlayedHolder,String> played = HallApp.getInstance().getDbHelper().getPlayedDao();
		Dao<GameHolder,String> games = HallApp.getInstance().getDbHelper().getGameDao();
		
		try {
			QueryBuilder<PlayedHolder,String> query = played.queryBuilder();
			query.orderBy("last", false);
			List<PlayedHolder> playedList = query.query();
			query.clear();
			if(playedList == null || playedList.size() == 0){
				return new GameHolder[0];
			}
			ArrayList<String> subIds = new ArrayList<String>();
			for(PlayedHolder p:playedList){
				subIds.add(p.getSubId());
			}
			
			// One IN query fetches all matching game rows at once. Without ORDER BY, SQL returns
			// them in no set order, which is why they go through a map. For example, played A
			// (300), C (200) and B (100) with only A and B present in game gives [A, null, B].
			QueryBuilder<GameHolder,String> gameQuery = games.queryBuilder();
			gameQuery.where().in("subId", subIds);
			List<GameHolder> gameList = games.query(gameQuery.prepare());
			gameQuery.clear();
			Map<String,GameHolder> gameMap = new HashMap<String, GameHolder>();
			for(GameHolder game:gameList){
				gameMap.put(game.getSubId(), game);
			}
			
			ArrayList<GameHolder> result = new ArrayList<GameHolder>();
			// Walks subIds rather than gameMap so that the recency order is kept. A played id with
			// no game row adds a null element.
			for(String sid:subIds){
				result.add(gameMap.get(sid));
			}
			return result.toArray(new GameHolder[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new GameHolder[0];
	}

}
