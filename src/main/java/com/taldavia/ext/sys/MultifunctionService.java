/*
 * Started service that receives package add, remove and replace intents forwarded by
 * PackageModifyReceiver. It hands each one to LocalGameManager on a background AsyncTask. Creating
 * the service also initializes PushManager with the application context when no instance exists
 * yet. Null intents and other actions are ignored.
 */
package com.taldavia.ext.sys;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.taldavia.ext.model.LocalGameManager;

import unnamed.PushManager;

public class MultifunctionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only reacts to start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PushManager.getInstance() == null) {
            PushManager.initialize(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // An action is handled only if it exactly equals one of the three package actions.
                if (action.equals(Intent.ACTION_PACKAGE_ADDED) ||
                        action.equals(Intent.ACTION_PACKAGE_REMOVED) ||
                        action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    new PackageChangeTask(intent).execute();
                }
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    class PackageChangeTask extends AsyncTask<Void, Void, Void> {
        private Intent intent;

        public PackageChangeTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, off the main thread where onStartCommand runs.
            LocalGameManager.getInstance().handleIntent(intent);
            return null;
        }
    }
}
