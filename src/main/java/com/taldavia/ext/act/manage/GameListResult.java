/*
 * Wraps a game array and a load status for the manage screen's loader, built from data already in
 * hand rather than parsed JSON. hasContent() reports whether any games came back, and
 * getMessages() supplies the text shown for an OK status that has no content.
 */
package com.taldavia.ext.act.manage;

import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.GameHolder;
import com.ry.gamecenter.tv.R;

import java.util.Map;

import org.json.JSONObject;

import unnamed.LoadStatus;
import unnamed.ResUtils;

public class GameListResult extends LoadResult
{
    private GameHolder[] games;
    private boolean isNewVersion;
    public GameListResult(GameHolder[] newGames, LoadStatus status, boolean isNewVersion)
    {
        super(null, status);
        this.isNewVersion = isNewVersion;
        this.games = newGames;
    }
    
    @Override
    protected void parseJson(JSONObject json)
    {

    }

    @Override
    public Map<LoadStatus, String> getMessages()
    {
        Map<LoadStatus, String> messages = super.getMessages();
        // The text for HTTP_OK depends on isNewVersion: the new-version message when it is set,
        // the empty-list message otherwise.
        int messageId = R.string.all_games_are_empty;
        if(isNewVersion)
        {
            messageId = R.string.all_games_are_new_version;
            messages.put(LoadStatus.HTTP_OK, ResUtils.getString(HallApp.getInstance(), messageId));
        }
        else
        {
            messages.put(LoadStatus.HTTP_OK, ResUtils.getString(HallApp.getInstance(), messageId));
        }
        return messages;
    }

    @Override
    public boolean hasContent()
    {
        return games != null && games.length > 0;
    }
    
    public GameHolder[] getGames()
    {
        return games;
    }
}
