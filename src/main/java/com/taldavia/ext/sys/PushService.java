/*
 * Bound service exposing an IPushAPI binder. onCreate builds a single PushBinder once, and onBind
 * returns that same instance to each client, so pushed JSON strings reach onPush.
 */
package com.taldavia.ext.sys;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    private PushBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (binder == null) {
            binder = new PushBinder();
        }
    }

    private class PushBinder extends IPushAPI.Stub {
        @Override
        public void onPush(String msg) {
            System.currentTimeMillis();
        }
    }

}
