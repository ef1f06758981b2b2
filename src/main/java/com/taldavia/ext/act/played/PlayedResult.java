/*
 * Carries a played-games array and a load status without JSON: the super constructor gets null and
 * parseJson does nothing. getMessages takes the parent's status-to-message map and overwrites its
 * HTTP_OK entry with one of two string resources picked by newVersion. hasContent is true only for
 * a non-null, non-empty array.
 */
package com.taldavia.ext.act.played;

import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.GameHolder;
import com.ry.gamecenter.tv.R;

import java.util.Map;

import org.json.JSONObject;

import unnamed.LoadStatus;
import unnamed.ResUtils;

/**
 * PlayedResult
 */
public class PlayedResult extends LoadResult {
    private GameHolder[] games;
    private boolean newVersion;

    public PlayedResult(GameHolder[] games, LoadStatus status, boolean newVersion) {
        super(null, status);
        this.newVersion = newVersion;
        this.games = games;
    }

    @Override
    protected void parseJson(JSONObject jsonObj) {

    }

    @Override
    public Map<LoadStatus, String> getMessages() {
        Map<LoadStatus, String> map = super.getMessages();
        // true selects the all-games-are-new-version text and false the played-list-is-empty text;
        // other statuses keep the parent's wording.
        if (newVersion) {
            map.put(LoadStatus.HTTP_OK,
                    ResUtils.getString(HallApp.getInstance(), R.string.all_games_are_new_version));
        } else {
            map.put(LoadStatus.HTTP_OK,
                    ResUtils.getString(HallApp.getInstance(), R.string.played_list_is_empty));
        }
        return map;
    }

    @Override
    public boolean hasContent() {
        return games != null && games.length > 0;
    }

    public GameHolder[] getGames() {
        // Returns the stored array itself, which is null for status-only results.
        return games;
    }

}
