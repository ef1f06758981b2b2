/*
 * Listens on the app's local broadcast bus for change notices about one download task, picked by
 * its sub id, and about local apps, and turns every received intent into a call to
 * onDownloadChanged. Nothing arrives until watch gets a non-empty id.
 */
package com.taldavia.ext.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public abstract class DownloadObserver extends BroadcastReceiver {

	private Context context;
	private String subId;
	
	public DownloadObserver(Context context) {
		this.context=context;
	}
	
	private void register(){
		// Dropping any earlier registration first makes a repeated watch call replace the old
		// filter instead of adding a second one.
		unregister();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.taldavia.download.change"+subId);
		filter.addAction("com.taldavia.ext.localapp.change");
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
	}
	
	public void unregister(){
		try {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		} catch (Exception e) {
		}
	}
	
	public void watch(String subId){
		if(TextUtils.isEmpty(subId)) {
			unregister();
			return;
		}
		this.subId=subId;
		register();
	}
	
	public abstract void onDownloadChanged();

	@Override
	public void onReceive(Context context, Intent intent) {
		onDownloadChanged();
	}
}
