/*
 * Keeps an in-memory map from sub id to installed game, mirrored from the local game table and
 * kept in step with package installs and removals. On creation it loads the table and starts a
 * background scan that reports every non-system package to the server, rebuilds the table from the
 * reply and reloads the map. handleIntent reacts to package broadcasts: an added or replaced
 * package is reported on its own, and a removed one is deleted together with its played records.
 * Each of these paths ends with reloadGames and a local "localapp.change" broadcast. init must run
 * before getInstance returns anything but null.
 */
package com.taldavia.ext.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.db.PlayedHelper;
import com.taldavia.ext.db.PlayedHolder;
import com.taldavia.ext.download.DownloadTaskManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.LoadStatus;

public final class LocalGameManager {

    /**
     * Keyed by game id; a concurrent map because background tasks rewrite it while other threads
     * may read it through getGame.
     */
    private ConcurrentHashMap<String, LocalGame> games;
    // False while a full scan of installed packages is running
    private volatile boolean autoScanEnabled;
    private Context appContext;
    /**
     * Set only by init; until then getInstance returns null.
     */
    private static LocalGameManager instance;

    /**
     * Package name and version of an installed app, in the form reportApps sends to the server.
     */
    public static final class AppInfo {

        private String packageName;
        private int versionCode;
        private String versionName;

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public AppInfo(String packageName, int versionCode, String versionName) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
        }
    }


    private LocalGameManager(Context context) {
        this.games = new ConcurrentHashMap<String, LocalGame>();
        this.autoScanEnabled = true;
        this.appContext = context;
        // The map is loaded from the database first, so getGame answers from stored rows while the
        // scan below is still running.
        reloadGames();
        new InstalledScanTask().execute();
    }

    public static LocalGameManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new LocalGameManager(context);
        }
    }

    class InstalledScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // While this is false, handleIntent starts no PackageAddedTask. The finally
                // block turns it back on even if the scan throws.
                autoScanEnabled = false;
                List<PackageInfo> packageInfoList = appContext.getPackageManager().getInstalledPackages(0);
                ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
                for (PackageInfo pi : packageInfoList) {
                    // FLAG_SYSTEM is a single bit, so the masked value is 0 for apps that are not
                    // system apps and positive for system apps; only the former are reported.
                    if (pi.applicationInfo != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        appInfoList.add(new AppInfo(pi.packageName, pi.versionCode, pi.versionName));
                    }
                }
                // false asks for a full report, in which reportApps empties the local game table
                // before refilling it from the reply.
                reportApps(appInfoList, false);
                reloadGames();
                Intent intent = new Intent("com.taldavia.ext.localapp.change");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                autoScanEnabled = true;
            }
            return null;
        }
    }


    class PackageAddedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (params != null && params.length != 0) {
                PackageManager packageManager = appContext.getPackageManager();
                PackageInfo packageInfo;
                try {
                    // An unknown package name throws here and ends the task with no reload and no
                    // broadcast.
                    packageInfo = packageManager.getPackageInfo(params[0], 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                AppInfo info = new AppInfo(packageInfo.packageName, packageInfo.versionCode, packageInfo.versionName);
                ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
                appInfoList.add(info);
                try {
                    reportApps(appInfoList, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The map is reloaded even when the report failed, so it shows whatever the table
                // now holds.
                reloadGames();
                try {
                    // Every stored game whose package matches the one just installed gets a played
                    // record.
                    Iterator<LocalGame> iterator = games.values().iterator();
                    while (iterator.hasNext()) {
                        LocalGame game = iterator.next();
                        if (info.getPackageName().equals(game.getPkgName())) {
                            PlayedHelper.recordPlayed(game.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent("com.taldavia.ext.localapp.change");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
            return null;
        }
    }

    /**
     * Sends the apps as a JSON array and stores each game the server matches. With increased false
     * the local game table is emptied first, so the reply replaces it; with true the rows are
     * merged in. A game absent from the game table is fetched first through fetchGameDetail.
     * Request and database exceptions reach the caller.
     */
    private void reportApps(List<AppInfo> list, boolean increased) throws SQLException, JSONException {
        ApiRequest request = new ApiRequest("http://api.service.example/product/autoUpdate.do");
        request.setSigned(true);
        request.addParam("sort", "Game");
        JSONArray apkArray = new JSONArray();
        try {
            for (AppInfo appInfo : list) {
                JSONObject object = new JSONObject();
                object.put("package_name", appInfo.getPackageName());
                object.put("apk_version_code", appInfo.getVersionCode());
                object.put("apk_version", appInfo.getVersionName());
                apkArray.put(object);
            }
        } catch (Exception e) {
            // Ignore error
        }
        request.addParam("apkList", apkArray.toString());
        request.addParam("showAll", "yes");

        LoadStatus statusCode = request.getStatusCode();
        if (statusCode == LoadStatus.HTTP_OK) {
            JSONArray gameList = request.getJson().getJSONArray("data");
            if (gameList != null && gameList.length() != 0) {
                Dao<LocalGame, String> localGameDao = HallApp.getInstance().getDbHelper().getLocalGameDao();
                Dao<GameHolder, String> gameDao = HallApp.getInstance().getDbHelper().getGameDao();
                // The table is emptied only after a successful, non-empty reply, so a failed
                // request keeps the previous rows.
                if (!increased) {
                    DeleteBuilder<LocalGame, String> builder = localGameDao.deleteBuilder();
                    localGameDao.delete(builder.prepare());
                    builder.clear();
                }
                for (int k = 0; k < gameList.length(); ++k) {
                    JSONObject gameJson = gameList.getJSONObject(k);
                    LocalGame game = new LocalGame(gameJson.optString("id"), gameJson.optBoolean("updateTag"));
                    game.setPkgName(gameJson.optString("packageName"));
                    if (gameDao.queryForId(game.getId()) == null) {
                        gameDao.createOrUpdate(fetchGameDetail(game.getId()));
                    }
                    localGameDao.createOrUpdate(game);
                }
            }
        }
    }


    /**
     * Returns null unless HTTP succeeded and the body's status is "ok".
     */
    private GameHolder fetchGameDetail(String subId) throws JSONException {
        ApiRequest request = new ApiRequest("http://api.service.example/product/simpleDetail.do");
        request.setSigned(true);
        request.setSecure(true);
        request.addParam("pId", subId);

        GameHolder holder = null;
        LoadStatus statusCode = request.getStatusCode();
        if (statusCode == LoadStatus.HTTP_OK && "ok".equals(request.getJson().optString("status"))) {
            holder = GameHolder.parse(request.getJson().getJSONObject("data"));
        }
        return holder;
    }

    /**
     * A package broadcast carries a "package:" uri whose scheme-specific part is the package name;
     * the result is null when the intent or its uri is missing.
     */
    private String extractPackageName(Intent intent) {
        String packageName = null;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                packageName = uri.getSchemeSpecificPart();
            }
        }
        return packageName;
    }

    public LocalGame getGame(String subId) {
        return this.games.get(subId);
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            String packageName = extractPackageName(intent);
            AppLog.log(intent.toString());
            // An install or update ends any download of the same package and notifies that sub
            // id's listeners; the single-package report is skipped while the full scan runs.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                    Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                DownloadCache downloadCache = DownloadTaskManager.getInstance().getByPackageName(packageName);
                if (downloadCache != null) {
                    DownloadTaskManager.getInstance().cancelBySubId(downloadCache.getSubId());
                    Intent cacheIntent = new Intent("com.taldavia.download.change" + downloadCache.getSubId());
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(cacheIntent);
                }
                if (this.autoScanEnabled) {
                    new PackageAddedTask().execute(packageName);
                }
            }
            // The package's games are collected first so their played records can be deleted and
            // their download listeners notified after the rows are gone.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                Dao<LocalGame, String> localGameDao = HallApp.getInstance().getDbHelper().getLocalGameDao();
                Dao<PlayedHolder, String> playedDao = HallApp.getInstance().getDbHelper().getPlayedDao();
                QueryBuilder<LocalGame, String> builder = localGameDao.queryBuilder();
                QueryBuilder<PlayedHolder, String> playedBuilder = playedDao.queryBuilder();
                List<LocalGame> localGameList = null;
                try {
                    builder.where().eq("packageName", packageName);
                    localGameList = localGameDao.query(builder.prepare());
                    builder.clear();
                    if (localGameList != null && localGameList.size() > 0) {
                        for (LocalGame game : localGameList) {
                            playedBuilder.where().eq("subid", game.getId());
                            List<PlayedHolder> playedHolderList = playedDao.query(playedBuilder.prepare());
                            // The builder is cleared after each query so it can be reused for the
                            // next game's id.
                            playedBuilder.clear();
                            if (playedHolderList != null && playedHolderList.size() > 0) {
                                Iterator<PlayedHolder> holderItor = playedHolderList.iterator();
                                while (holderItor.hasNext()) {
                                    playedDao.delete(holderItor.next());
                                }
                            }
                        }//end for
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DeleteBuilder<LocalGame, String> deleteBuilder = localGameDao.deleteBuilder();
                try {
                    deleteBuilder.where().eq("packageName", packageName);
                    localGameDao.delete(deleteBuilder.prepare());
                    deleteBuilder.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reloaded after the delete so removed games drop out of the map before listeners
                // are told.
                reloadGames();

                Intent localIntent = new Intent("com.taldavia.ext.localapp.change");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent);

                // If the query failed, localGameList is still null and no per-game download
                // broadcasts are sent.
                if (localGameList != null) {
                    for (LocalGame game : localGameList) {
                        Intent downloadIntent = new Intent("com.taldavia.download.change" + game.getId());
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(downloadIntent);
                    }
                }
            }
        }
    }

    /**
     * Synchronized so reloads from the constructor and from both tasks cannot interleave. Each
     * game in the table also has its download task cancelled by sub id.
     */
    public synchronized void reloadGames() {
        Dao<LocalGame, String> dao = HallApp.getInstance().getDbHelper().getLocalGameDao();
        try {
            HashMap<String, LocalGame> map = new HashMap<String, LocalGame>();
            List<LocalGame> list = dao.queryForAll();
            for (LocalGame localGame : list) {
                map.put(localGame.getId(), localGame);
                DownloadTaskManager.getInstance().cancelBySubId(localGame.getId());
            }
            // Adds before it drops, so a reader never sees an empty map.
            this.games.putAll(map);
            // Removing keys from the key set drops map entries whose games are no longer in the
            // table; a database failure leaves the map unchanged.
            this.games.keySet().retainAll(map.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
