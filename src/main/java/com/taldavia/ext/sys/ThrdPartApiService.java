/*
 * Serves IThirdPartApi to other apps. Game lookups and launches go to LocalGameManager, download
 * status comes from DownloadTaskManager, and change notifications are relayed through per-id
 * observers. Each registered id owns one DownloadObserver2, kept in the binder's observers map.
 * The observer listens on the local broadcast bus and calls the client's IDownloadCallback when
 * that id's download or the local app list changes. registerCallback first unregisters any
 * previous observer for the same id.
 */
package com.taldavia.ext.sys;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.db.PlayedHelper;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.model.LocalGameManager;

import java.util.concurrent.ConcurrentHashMap;

public class ThrdPartApiService extends Service {

    private ThirdPartBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ThirdPartBinder();
    }

    class ThirdPartBinder extends IThirdPartApi.Stub {
        /**
         * Keyed by subscription id. It is a ConcurrentHashMap because incoming binder calls can
         * run on several binder threads at once.
         */
        private ConcurrentHashMap<String, DownloadObserver2> observers;

        public ThirdPartBinder() {
            observers = new ConcurrentHashMap<String, DownloadObserver2>();
        }

        @Override
        public LocalPackage getLocalPackage(String id) {
            LocalGame game = LocalGameManager.getInstance().getGame(id);
            return game == null ? null : new LocalPackage(game);
        }

        @Override
        public void registerCallback(IDownloadCallback callback, String id) {
            // An earlier observer of this id is unregistered, not just replaced in the map
            unregisterCallback(id);
            // The observer holds the callback and id. register attaches it to the local broadcast
            // bus of the application context.
            DownloadObserver2 observer = new DownloadObserver2(callback, id);
            observers.put(id, observer);
            observer.register();
        }

        @Override
        public LocalDownloadStatus getDownloadStatus(String id) {
            DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(id);
            return cache == null ? null : new LocalDownloadStatus(cache);
        }

        @Override
        public void unregisterCallback(String id) {
            // remove returns the observer so it can be detached. An unknown id makes this a no-op.
            DownloadObserver2 observer = observers.remove(id);
            if (observer != null) {
                observer.unregister();
                // Dropping the callback reference makes any later onReceive on this object skip
                // the call, and releases the remote binder.
                observer.callback = null;
            }
        }

        @Override
        public boolean launchApp(String id) {
            boolean isLaunch = false;
            try {
                LocalGame game = LocalGameManager.getInstance().getGame(id);
                // If no game matches the id, game is null and getPkgName throws. That exception is
                // caught and launchApp returns false.
                Intent intent = getPackageManager().getLaunchIntentForPackage(game.getPkgName());
                startActivity(intent);
                // The game is recorded as played only after startActivity returned without
                // throwing.
                PlayedHelper.recordPlayed(id);
                isLaunch = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isLaunch;
        }

    }

    class DownloadObserver2 extends BroadcastReceiver {
        private IDownloadCallback callback;
        private String subId;

        public DownloadObserver2(IDownloadCallback callback, String subId) {
            this.callback = callback;
            this.subId = subId;
        }

        public void register() {
            // Unregistering first keeps a second register call from adding this receiver twice.
            // Any exception it throws is swallowed.
            unregister();
            IntentFilter filter = new IntentFilter();
            // The per-download action is the base string with subId appended. For example, subId
            // "42" listens for "com.taldavia.download.change42".
            filter.addAction("com.taldavia.download.change" + subId);
            // This action is shared, so every observer fires on any local app change, whatever its
            // id.
            filter.addAction("com.taldavia.ext.localapp.change");
            try {
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .registerReceiver(this, filter);
            } catch (Exception e) {
            }
        }

        public void unregister() {
            try {
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .unregisterReceiver(this);
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A client whose process has died makes onChanged throw RemoteException, which is
            // logged and ignored. The observer stays registered.
            if (callback != null) {
                try {
                    callback.onChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
