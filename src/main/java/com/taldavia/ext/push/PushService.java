/*
 * Bound service exposing IPushAPI to other processes. Each addPush call stores the push as source
 * 1 through PushManager, opens the hall screen and returns the new row's id.
 */
package com.taldavia.ext.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldavia.ext.act.push.PushItemInfo;

public class PushService extends Service{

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
	
	private class PushBinder extends IPushAPI.Stub{

		@Override
		public String addPush(PushItemInfo info) {
			PushManager manager = PushManager.getInstance(PushService.this);
			return manager.insertAndOpen(info, 1);
		}
		
	}
}
