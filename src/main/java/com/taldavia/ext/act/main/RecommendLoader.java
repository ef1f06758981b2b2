/*
 * Loads recommendation groups from the ad/tvimgad.do endpoint with a GET and keeps the last
 * response text in a file named recommend under the app's files directory. createPageWidget
 * fetches. A response with content that matches the file yields a status-only result, so nothing
 * new is applied; a different one is written to the file, and its games are stored in the
 * database. createNextPageWidget serves the cached file instead, falling back to a status-only
 * HTTP_OK result when the file cannot be read.
 */
package com.taldavia.ext.act.main;

import android.content.Context;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.model.ApiRequest;
import com.taldavia.ext.model.GameListLoader;
import com.taldavia.ext.model.ItemData;
import com.taldavia.ext.model.ItemGroup;
import com.taldavia.ext.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Savepoint;

import org.json.JSONObject;

import unnamed.LoadStatus;

public class RecommendLoader extends GameListLoader {

    public RecommendLoader(Context context, LoadStateListener listener) {
        super(context, listener);
    }

    @Override
    protected LoadResult createPageWidget(int page) {
        LoadResult result;

        ApiRequest request = new ApiRequest(buildUrl("ad/tvimgad.do"));
        request.setUseDefaults(true);
        request.setUseGet(true);

        LoadStatus status = request.request();
        // Any status other than HTTP_OK gives a status-only result with no groups.
        if (status == LoadStatus.HTTP_OK) {
            result = new RecommendResult(request.getJson(), status);

            if (result.hasContent()) {
                // Identical JSON text means the cache already holds this data, so a status-only
                // result replaces the parsed one.
                if (isCacheSame(request.getJson())) {
                    result = createStatusWidget(status);
                } else {
                    writeCache(request.getJson(), (RecommendResult) result);
                }
            }

        } else {

            result = createStatusWidget(status);

        }

        return result;

    }

    @Override
    protected LoadResult createStatusWidget(LoadStatus status) {
        return new RecommendResult(null, status);
    }

    @Override
    protected LoadResult createNextPageWidget(int page) {
        // A missing or unparsable file makes readCache return null, which becomes a status-only
        // HTTP_OK result.
        LoadResult result = readCache();
        if (result == null) {
            result = createStatusWidget(LoadStatus.HTTP_OK);
        }

        return result;
    }

    /**
     * Writes the raw JSON text first. It then upserts every non-null GameHolder of each group
     * through ormlite's createOrUpdate, on a thread connection inside a savepoint named save_game.
     */
    private void writeCache(JSONObject json, RecommendResult data) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(new File(getContext().getFilesDir(),
                    "recommend"));

            StreamUtils.writeString(fOut, json.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // store the games of every group in the database
        Dao<GameHolder, String> dao = HallApp.getInstance().getDbHelper().getGameDao();
        DatabaseConnection conn = null;
        Savepoint sp = null;
        try {
            conn = dao.startThreadConnection();
            sp = conn.setSavePoint("save_game");
            ItemGroup[] groups = data.getGroups();
            for (ItemGroup group : groups) {
                for (ItemData item : group.getItems()) {
                    GameHolder gameHolder = item.getGameHolder();
                    if (gameHolder != null) {
                        dao.createOrUpdate(gameHolder);
                    }
                }
            }
        } catch (Exception e) {
            try {
                conn.rollback(sp);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            try {
                conn.commit(sp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the new JSON text with the stored file as strings, and returns false when the file
     * does not exist. An exception while reading falls through to return true.
     */
    private boolean isCacheSame(JSONObject json) {
        File f = new File(getContext().getFilesDir(), "recommend");
        if (f.exists()) {

            FileInputStream fIn = null;

            try {
                fIn = new FileInputStream(f);
                String oldStr = StreamUtils.readStream(fIn);

                String currentStr = json.toString();
                return currentStr.equals(oldStr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fIn != null) {
                    try {
                        fIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * Parses the cached file back into a RecommendResult marked HTTP_OK. Any read or JSON error is
     * printed, and null is returned.
     */
    private RecommendResult readCache() {
        FileInputStream fIn = null;
        RecommendResult result = null;
        try {
            fIn = new FileInputStream(new File(getContext().getFilesDir(),
                    "recommend"));
            String content = StreamUtils.readStream(fIn);
            JSONObject json = new JSONObject(content);
            result = new RecommendResult(json, LoadStatus.HTTP_OK);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
