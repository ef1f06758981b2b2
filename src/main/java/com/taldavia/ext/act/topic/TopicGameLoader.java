/*
 * Loads one page of a topic's games from the server, caches it in the local database, and can
 * rebuild a page from that cache. createPageWidget requests up to 50 games for the page and parses
 * them. It then stores the topic info, the raw game objects keyed by topic id and page index, and
 * the parsed games, and returns the games with the topic logo URL. createNextPageWidget reads
 * those rows and the stored logo back for a page. Saving page 1 first deletes the topic's stored
 * rows, so a fresh first page replaces the cache.
 */
package com.taldavia.ext.act.topic;

import android.content.Context;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.TopicHolder;
import com.taldavia.ext.db.TopicListGameHolder;
import com.taldavia.ext.model.ApiRequest;
import com.taldavia.ext.model.GameListLoader;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoadStatus;

public class TopicGameLoader extends GameListLoader {
	
	/**
	 * Set once by the constructor, then used as a request parameter, in both database filters, and
	 * as the stored topic's key.
	 */
	private String topicId = null;

	public TopicGameLoader(Context context, LoadStateListener listener, String topicId) {
		super(context, listener);
		this.topicId = topicId;
	}
	
	private void saveTopicGames(int pidx, JSONArray data) throws JSONException {
		Dao<TopicListGameHolder, Integer> subjectListGameDao = HallApp.getInstance().getDbHelper().getSubjectListGameDao();
		DatabaseConnection connection = null;
		Savepoint savepoint = null;
		try {
			// The delete and the inserts share one thread connection under a savepoint that the
			// finally block commits.
			connection = subjectListGameDao.startThreadConnection();
			savepoint = connection.setSavePoint("save_subject_game");
			// Only page 1 clears the topic. Saving pages 1 then 2 leaves rows with pidx 1 and 2,
			// and saving page 1 again removes both before inserting.
			if (pidx == 1) {
				DeleteBuilder<TopicListGameHolder, Integer> deleteBuilder = subjectListGameDao.deleteBuilder();
				deleteBuilder.where().eq("topic_id", this.topicId);
				subjectListGameDao.delete(deleteBuilder.prepare());
			}
			// Elements that are not objects are skipped, as the parsed game list skips them.
			for (int i = 0; i < data.length(); i++) {
				JSONObject game = data.optJSONObject(i);
				if (game != null) {
					subjectListGameDao.createOrUpdate(TopicListGameHolder
							.create(game, this.topicId, pidx));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			if (connection != null) {
				try {
					connection.rollback(savepoint);
					// rolled back: nothing is left to commit
					subjectListGameDao.endThreadConnection(connection);
					connection = null;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} finally {
			if (connection != null) {
				try {
					connection.commit(savepoint);
					subjectListGameDao.endThreadConnection(connection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected LoadResult createPageWidget(int page) {
		ApiRequest request = new ApiRequest(buildUrl("topical/tpclistbytimeComH5.do"));
		request.setUseDefaults(true);
		request.setUseGet(true);
		request.addParam("topicId", topicId);
		request.addParam("page", String.valueOf(page));
		request.addParam("num", "50");
		request.addParam("sort", "Game");
		LoadStatus status = request.request();
		if (status != LoadStatus.HTTP_OK) {
			return new TopicGameResult(null, status, null);
		}
		JSONObject json = request.getJson();
		// A body whose status is missing or not "ok" yields no games while keeping the HTTP
		// status.
		if (!"ok".equals(json.optString("status"))) {
			return new TopicGameResult(null, status, null);
		}
		JSONArray data = json.optJSONArray("data");
		// An empty data array returns an empty game list with nothing written; a missing array
		// falls through.
		if (data != null && data.length() == 0) {
			return new TopicGameResult(new GameHolder[0], status, null);
		}
		
		// 请求页超出总页数
		int totalPage = json.optInt("totalPage");
		// optInt gives 0 when totalPage is absent, so every page from 1 up then ends here. With
		// totalPage 3, page 4 ends here too.
		if (page > totalPage) {
			return new TopicGameResult(null, LoadStatus.PROTOCOL_NO_MORE_DATA, null);
		}
		
		List<GameHolder> games = new ArrayList<GameHolder>();
		String logoUrl = null;
		if (data != null && data.length() > 0) {
			for (int index = 0; index < data.length(); index++) {
				try {
					// An element that fails to parse is logged and skipped; the rest still load.
					GameHolder holder = GameHolder.parse(data.getJSONObject(index));
					games.add(holder);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				JSONObject topicInfo = json.optJSONObject("topicInfo");
				if (topicInfo != null) {
					// 专题信息出错时忽略，继续保存游戏列表
					try {
						TopicHolder holder = TopicHolder.fromJson(topicInfo);
						if (holder != null) {
							logoUrl = holder.getLogo();
							// 最新数据存入数据库
							HallApp.getInstance().getDbHelper().getSubjectDao().createOrUpdate(holder);
						}
					} catch (Exception e) {
					}
				}
				// Raw rows are stored for every object element, including ones that failed to
				// parse, before the parsed games are saved.
				saveTopicGames(page, data);
				saveGames(games);
			} catch (Exception e) {
				// A database failure is only logged; the parsed games are still returned.
				e.printStackTrace();
			}
		}
		return new TopicGameResult(games.toArray(new GameHolder[0]), status, logoUrl);
	}
	
	@Override 
	protected LoadResult createStatusWidget(LoadStatus status) {
		return new TopicGameResult(null, status, null);
	}
	
	@Override
	protected LoadResult createNextPageWidget(int page) {
		Dao<TopicListGameHolder, Integer> subjectListDao = HallApp.getInstance().getDbHelper().getSubjectListGameDao();
		try {
			QueryBuilder<TopicListGameHolder, Integer> queryBuilder = subjectListDao.queryBuilder();
			queryBuilder.where().eq("pidx", page).and().eq("topic_id", this.topicId);
			PreparedQuery<TopicListGameHolder> preparedQuery = queryBuilder.prepare();
			CloseableIterator<TopicListGameHolder> iterator = subjectListDao.iterator(preparedQuery);
			ArrayList<GameHolder> holders = new ArrayList<GameHolder>();
			while (iterator.hasNext()) {
				TopicListGameHolder subjectListGame = iterator.next();
				String data = subjectListGame.getData();
				// Rows whose stored text is not valid JSON, or not a parsable game, are skipped
				// silently.
				try {
					JSONObject gameJson = new JSONObject(data);
					holders.add(GameHolder.parse(gameJson));
				} catch (Exception e2) {
				}
			}
			queryBuilder.clear();
			TopicHolder topicHolder = HallApp.getInstance().getDbHelper().getSubjectDao().queryForId(topicId);
			String logoUrl = null;
			if (topicHolder != null) {
				logoUrl = topicHolder.getLogo();
			}
			// HTTP_OK is reported even when no rows match, giving an empty array that has no
			// content.
			return new TopicGameResult(holders.toArray(new GameHolder[0]), 
					LoadStatus.HTTP_OK, logoUrl);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// Reached only when a database query throws.
		return createStatusWidget(LoadStatus.HTTP_RESPONSE_ERROR);
	}
	
}
