/*
 * Opens the app's SQLite database file "qcgc.db" at schema version 12 through ORMLite and hands
 * out one data-access object per stored entity class. Every getter except getLogDao builds its DAO
 * on first use through getDao and keeps it in a field, so later calls reuse it. If getDao fails,
 * the error is swallowed, the field stays null and the getter returns null, trying again on the
 * next call. onCreate builds every table plus the played_list view, and onUpgrade drops all of
 * them before calling onCreate again, so any version bump discards every stored row.
 */
package com.taldavia.ext.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class OrmDataBaseOpenHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Schema version handed to the superclass. Raising it makes Android call onUpgrade on an
	 * existing database file, which here drops and rebuilds every table and the view.
	 */
	private static final int VERSION = 12;

	/**
	 * DAO cache fields: each stays null until its getter's first successful getDao call and is
	 * then reused. None is ever reset, so a helper instance keeps its DAOs for as long as it
	 * lives.
	 */
	private Dao<GameHolder, String> gameDao;
	private Dao<TopicHolder, String> topicDao;
	private Dao<TopicListHolder, String> topicListDao;
	private Dao<TopicListGameHolder, Integer> topicListGameDao;
	private Dao<ClassHolder, String> categoryDao;
	private Dao<ClassListGameHolder, String> categoryListGameDao;
	private Dao<RecommendGameHolder, Integer> recommendGameDao;
	private Dao<RankGameHolder, Integer> rankGameDao;
	private Dao<DataCache, String> dataCacheDao;
	private Dao<LocalGame, String> localGameDao;
	private Dao<DownloadCache, String> downloadDao;
	private Dao<PushHolder, String> pushDao;
	private Dao<PlayedHolder, String> playedDao;
	private Dao<LocalDownload, Long> localDownloadDao;
	private Dao<MqttHolder, String> mqttDao;
	private Dao<CategoryListHolder, Integer> categoryListDao;
	private Dao<GameCategoryHolder, Integer> gameCategoryDao;
	private Dao<AllGameListHolder, String> allGameListDao;
	

	public OrmDataBaseOpenHelper(Context context) {
		// Passing null as the cursor factory keeps SQLite's default cursor behaviour.
		super(context, "qcgc.db", null, VERSION);
	}
	
	/**
	 * Builds the DAO lazily. A failure is printed and leaves the result null, so callers can
	 * receive null here.
	 */
	public Dao<AllGameListHolder, String> getAllGameListDao() {
		if (allGameListDao == null) {
			try {
				allGameListDao = getDao(AllGameListHolder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allGameListDao;
	}
	
	/**
	 * Same lazy pattern, but the catch block is empty, so a failure leaves nothing in the log and
	 * simply returns null. getDownloadDao and getPushDao behave the same way.
	 */
	public Dao<CategoryListHolder, Integer> getCateListDao() {
		if (categoryListDao == null) {
			try {
				categoryListDao = getDao(CategoryListHolder.class);
			} catch (Exception e) {

			}
		}
		return categoryListDao;
	}

	public Dao<ClassHolder, String> getCategoryDao() {
		if (categoryDao == null) {
			try {
				categoryDao = getDao(ClassHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return categoryDao;
	}

	public Dao<ClassListGameHolder, String> getCategoryListGameDao() {
		if (categoryListGameDao == null) {
			try {
				categoryListGameDao = getDao(ClassListGameHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return categoryListGameDao;
	}

	public Dao<DataCache, String> getDataCacheDao() {
		if (dataCacheDao == null) {
			try {
				dataCacheDao = getDao(DataCache.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dataCacheDao;
	}

	public Dao<DownloadCache, String> getDownloadDao() {
		if (downloadDao == null) {
			try {
				downloadDao = getDao(DownloadCache.class);
			} catch (Exception e) {
			}
		}
		return downloadDao;
	}

	public Dao<GameCategoryHolder, Integer> getGameCateDao() {
		if (gameCategoryDao == null) {
			try {
				gameCategoryDao = getDao(GameCategoryHolder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gameCategoryDao;
	}

	public Dao<GameHolder, String> getGameDao() {
		if (gameDao == null) {
			try {
				gameDao = getDao(GameHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return gameDao;
	}

	public Dao<LocalDownload, Long> getLocalDownloadDao() {
		if (localDownloadDao == null) {
			try {
				localDownloadDao = getDao(LocalDownload.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localDownloadDao;
	}

	public Dao<LocalGame, String> getLocalGameDao() {
		if (localGameDao == null) {
			try {
				localGameDao = getDao(LocalGame.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return localGameDao;
	}

	/**
	 * Unlike the other getters, this one keeps no field and calls getDao on every request. The
	 * empty catch turns any failure into a null return.
	 */
	public Dao<LogTrace, Integer> getLogDao() {
		Dao<LogTrace, Integer> logDao = null;
		try {
			logDao = getDao(LogTrace.class);
		} catch (Exception e) {

		}
		return logDao;
	}

	public Dao<MqttHolder, String> getMqttDao() {
		if (mqttDao == null) {
			try {
				mqttDao = getDao(MqttHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mqttDao;
	}

	public Dao<PlayedHolder, String> getPlayedDao() {
		if (playedDao == null) {
			try {
				playedDao = getDao(PlayedHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return playedDao;
	}

	public Dao<PushHolder, String> getPushDao() {
		if (pushDao == null) {
			try {
				pushDao = getDao(PushHolder.class);
			} catch (Exception e) {
			}
		}
		return pushDao;
	}

	public Dao<RankGameHolder, Integer> getRankGameDao() {
		if (rankGameDao == null) {
			try {
				rankGameDao = getDao(RankGameHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return rankGameDao;
	}

	public Dao<RecommendGameHolder, Integer> getRecommendGameDao() {
		if (recommendGameDao == null) {
			try {
				recommendGameDao = getDao(RecommendGameHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return recommendGameDao;
	}

	public Dao<TopicHolder, String> getSubjectDao() {
		if (topicDao == null) {
			try {
				topicDao = getDao(TopicHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return topicDao;
	}

	public Dao<TopicListHolder, String> getSubjectListDao() {
		if (topicListDao == null) {
			try {
				topicListDao = getDao(TopicListHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return topicListDao;
	}

	public Dao<TopicListGameHolder, Integer> getSubjectListGameDao() {
		if (topicListGameDao == null) {
			try {
				topicListGameDao = getDao(TopicListGameHolder.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return topicListGameDao;
	}

	/**
	 * Android runs this once when the database file is first created, and onUpgrade runs it again.
	 * createTableIfNotExists leaves an existing table alone, so a rerun over surviving tables does
	 * not fail. If any table creation throws, the remaining tables and the view are skipped and
	 * the exception is only printed.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, GameHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, TopicHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, TopicListHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, TopicListGameHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, ClassHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, ClassListGameHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, RecommendGameHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, RankGameHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, DataCache.class);
			TableUtils.createTableIfNotExists(connectionSource, RankHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, LocalGame.class);
			TableUtils.createTableIfNotExists(connectionSource, DownloadCache.class);
			TableUtils.createTableIfNotExists(connectionSource, LogTrace.class);
			TableUtils.createTableIfNotExists(connectionSource, PushHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, PlayedHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, LocalDownload.class);
			TableUtils.createTableIfNotExists(connectionSource, MqttHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, CategoryListHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, GameCategoryHolder.class);
			TableUtils.createTableIfNotExists(connectionSource, AllGameListHolder.class);
			
			// The view is built only after all tables exist because it reads the played and game
			// tables.
			StringBuffer sb = new StringBuffer();
			
			// Plain CREATE VIEW fails when played_list already exists, which is why onUpgrade
			// drops the view before calling onCreate.
			sb.append("create view 'played_list' AS ");
			// The view yields one row of game columns per played row, newest play first. For
			// example, played rows A (last 300) and B (last 100) list A's game, then B's. The left
			// join keeps a played row with no matching game, giving a row of nulls. SQLite matches
			// column names without regard to case, so a.subId reaches the played table's subid
			// column.
			sb.append("select b.* from played as a ");
			sb.append("left join game as b ");
			sb.append("on a.subId=b.subId ");
			sb.append("order by a.last desc");
			
			database.execSQL(sb.toString());		//添加一个历史记录视图

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * oldVersion and newVersion are ignored: any upgrade drops all 20 entity tables and the view,
	 * then rebuilds them through onCreate, so every cached and recorded row is lost. The true flag
	 * tells ORMLite to ignore drop errors, so a table that was never created does not stop the
	 * sequence.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, GameHolder.class, true);
			TableUtils.dropTable(connectionSource, TopicHolder.class, true);
			TableUtils.dropTable(connectionSource, TopicListHolder.class, true);
			TableUtils.dropTable(connectionSource, TopicListGameHolder.class, true);
			TableUtils.dropTable(connectionSource, ClassHolder.class, true);
			TableUtils.dropTable(connectionSource, ClassListGameHolder.class, true);
			TableUtils.dropTable(connectionSource, RecommendGameHolder.class, true);
			TableUtils.dropTable(connectionSource, RankGameHolder.class, true);
			TableUtils.dropTable(connectionSource, DataCache.class, true);
			TableUtils.dropTable(connectionSource, RankHolder.class, true);
			TableUtils.dropTable(connectionSource, LocalGame.class, true);
			TableUtils.dropTable(connectionSource, DownloadCache.class, true);
			TableUtils.dropTable(connectionSource, LogTrace.class, true);
			TableUtils.dropTable(connectionSource, PushHolder.class, true);
			TableUtils.dropTable(connectionSource, PlayedHolder.class, true);
			TableUtils.dropTable(connectionSource, LocalDownload.class, true);
			TableUtils.dropTable(connectionSource, MqttHolder.class, true);
			TableUtils.dropTable(connectionSource, CategoryListHolder.class, true);
			TableUtils.dropTable(connectionSource, GameCategoryHolder.class, true);
			TableUtils.dropTable(connectionSource, AllGameListHolder.class, true);
			// IF EXISTS, so a database without the view still reaches the onCreate call below.
			database.execSQL("drop view if exists 'played_list'");
			// This must come after the drops, because onCreate uses createTableIfNotExists and
			// would otherwise keep the old tables and their rows.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
