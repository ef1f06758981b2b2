/*
 * Builds the manage screen's game list from the local database. The first page is an empty OK
 * result. createNextPageWidget() reads LocalGame rows, optionally only those flagged for upgrade,
 * then fetches the GameHolder rows whose subId matches their ids. Every result is a GameListResult
 * whose isNewVersion flag is showUpgradeOnly, and that flag picks its OK message.
 */
package com.taldavia.ext.act.manage;

import android.content.Context;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.model.GameListLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.LoadStatus;

public class ManageGameLoader extends GameListLoader
{
    private boolean showUpgradeOnly;
    public ManageGameLoader(Context context, LoadStateListener listener, boolean showUpgradeOnly)
    {
        super(context, listener);
        this.showUpgradeOnly = showUpgradeOnly;
    }
    
    @Override
    protected LoadResult createPageWidget(int reqPage)
    {
        // This result carries no games; only createNextPageWidget() reads the database.
        return createStatusWidget(LoadStatus.HTTP_OK);
    }
    
    @Override
    protected LoadResult createStatusWidget(LoadStatus status)
    {
        return new GameListResult(null, status, showUpgradeOnly);
    }
    
    @Override
    protected LoadResult createNextPageWidget(int reqPage)
    {        
        Dao<LocalGame, String> localDao = HallApp.getInstance().getDbHelper().getLocalGameDao();
        Dao<GameHolder, String> gameDao = HallApp.getInstance().getDbHelper().getGameDao();
        
        GameHolder[] localNewGames = null;
        try
        {
            List<LocalGame> localGames = null;
            if(showUpgradeOnly)
            {
                QueryBuilder<LocalGame, String> localQuery = localDao.queryBuilder();
                localQuery.where().eq("upgrade", 1);
                PreparedQuery<LocalGame> localPreparedCmd = localQuery.prepare();
                localGames = localDao.query(localPreparedCmd);
                localQuery.clear();
            }
            else
            {
                localGames = localDao.queryForAll();
            }
            // With no local rows the method falls through to a plain OK result with null games.
            // hasContent() is then false, so the empty or new-version message applies.
            if(localGames != null && localGames.size() > 0)
            {
                ArrayList<String> gameIds = new ArrayList<String>();                
                for(LocalGame lg : localGames)
                {
                    gameIds.add(lg.getId());
                }
                QueryBuilder<GameHolder, String> gameQuery = gameDao.queryBuilder();
                // Local game ids are matched against subId, so each GameHolder found has a local
                // game's id as its subId. Ids with no GameHolder row are simply absent from the
                // result.
                gameQuery.where().in("subId", gameIds);
                PreparedQuery<GameHolder> gamePrepareCmd = gameQuery.prepare();
                List<GameHolder> gameResult = gameDao.query(gamePrepareCmd);
                gameQuery.clear();
                localNewGames = gameResult.toArray(new GameHolder[0]);
                return new GameListResult(localNewGames, LoadStatus.HTTP_OK, showUpgradeOnly);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // A SQL failure in either query becomes a response-error status instead of a partial
            // list.
            return createStatusWidget(LoadStatus.HTTP_RESPONSE_ERROR);
        }
        return createStatusWidget(LoadStatus.HTTP_OK);
    }
}
