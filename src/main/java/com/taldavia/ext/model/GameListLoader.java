package com.taldavia.ext.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.GameHolder;
import com.welritro.library.widget.AsyncDataLoader;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;

import java.sql.SQLException;
import java.util.List;

import unnamed.LoadStatus;
import unnamed.NetworkUtils;

/**
 * Loads one page per start, pages counted from 1: the cached copy of the page is shown first
 * when it has content, then the server's page replaces it. A server page with content moves on
 * to the next page; once the server reports no more data nothing more is fetched.
 */
public abstract class GameListLoader extends AsyncDataLoader {

	private int page = 1;
	private boolean noMoreData;

	public GameListLoader(Context context, LoadStateListener listener) {
		super(context, listener);
	}

	/**
	 * The page from the server.
	 */
	protected abstract LoadResult createPageWidget(int page);

	/**
	 * The page from the local cache.
	 */
	protected abstract LoadResult createNextPageWidget(int page);

	/**
	 * A result that carries only a status.
	 */
	protected abstract LoadResult createStatusWidget(LoadStatus status);

	protected String buildUrl(String path) {
		return ApiRequest.BASE_URL + path;
	}

	/**
	 * Stores the games in the game table; games already there are replaced.
	 */
	protected void saveGames(List<GameHolder> games) {
		Dao<GameHolder, String> dao = HallApp.getInstance().getDbHelper().getGameDao();
		for (GameHolder game : games) {
			if (game != null) {
				try {
					dao.createOrUpdate(game);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected LoadResult fetchResult() {
		return loadInBackground();
	}

	protected LoadResult loadInBackground() {
		if (noMoreData) {
			return createStatusWidget(LoadStatus.PROTOCOL_NO_MORE_DATA);
		}
		final LoadResult local = createNextPageWidget(page);
		boolean localContent = local != null && local.hasContent();
		if (localContent) {
			NetworkUtils.post(getContext(), new Runnable() {
				@Override
				public void run() {
					deliverResult(local);
				}
			});
		}
		LoadResult result;
		try {
			result = createPageWidget(page);
		} catch (IllegalStateException e) {
			// airplane mode
			result = createStatusWidget(LoadStatus.HTTP_NETWORK_NOT_READY);
		}
		if (result == null) {
			result = createStatusWidget(LoadStatus.HTTP_UNKNOWN_EXCEPTION);
		}
		if (result.getStatus() == LoadStatus.PROTOCOL_NO_MORE_DATA) {
			noMoreData = true;
		}
		if (result.hasContent()) {
			page++;
		} else if (localContent) {
			// keep the cached page on screen
			result = local;
		}
		return result;
	}
}
