/*
 * Builds PlayedResult objects for GameListLoader from the locally stored played games.
 * createNextPageWidget reads PlayedHelper.getPlayedGames and wraps a non-empty array as HTTP_OK. A
 * null or empty array gives an HTTP_OK result with no games, and a thrown exception gives one with
 * HTTP_RESPONSE_ERROR. The newVersion flag is passed into every result and only chooses the
 * HTTP_OK message.
 */
package com.taldavia.ext.act.played;

import android.content.Context;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.PlayedHelper;
import com.taldavia.ext.model.GameListLoader;

import unnamed.LoadStatus;

/**
 * Loads the locally played games.
 */
public class PlayedLoader extends GameListLoader{
    
    private boolean newVersion;

    public PlayedLoader(Context ctx, LoadStateListener listener, boolean newVersion) {
        super(ctx, listener);
        this.newVersion = newVersion;
    }

    @Override
    protected LoadResult createPageWidget(int page) {
        // The page number is ignored; this yields an HTTP_OK result with null games, so hasContent
        // is false.
        return createStatusWidget(LoadStatus.HTTP_OK);
    }

    @Override
    protected LoadResult createStatusWidget(LoadStatus status) {
        return new PlayedResult(null, status, newVersion);
    }

    @Override
    protected LoadResult createNextPageWidget(int page) {
        LoadResult result = null;
        try {
            GameHolder[] games = PlayedHelper.getPlayedGames();
            if (games != null && games.length > 0) {
                result = new PlayedResult(games, LoadStatus.HTTP_OK, newVersion);
            } else {
                // An empty list is not an error: the result is HTTP_OK with no games, and its
                // HTTP_OK message describes the empty state.
                result = createStatusWidget(LoadStatus.HTTP_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the helper is logged and turned into an error status result
            // instead of propagating out of the loader.
            result = createStatusWidget(LoadStatus.HTTP_RESPONSE_ERROR);
        }
        return result;
    }

}
