/*
 * Installs finished downloads silently through hidden PackageManager methods, or falls back to the
 * system installer screen. scheduleInstall decides which. With network and install permission, it
 * posts the download id to a handler on a private background thread, and installDownload there
 * blocks until the install observer reports. Otherwise it opens the APK for manual install.
 * Install results update the matching DownloadCache record, send local broadcasts and show a
 * notification or toast, while pendingDownloadId holds the id being installed so the same download
 * is not queued again meanwhile.
 */
package com.taldavia.ext.download;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalDownload;
import com.taldavia.ext.tracer.TraceEvents;
import com.taldavia.ext.utils.NotificationUtils;
import com.ry.gamecenter.tv.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.List;

import unnamed.AppLog;
import unnamed.NetworkUtils;

public class DownloadInstaller {
	
	/**
	 * Set once by init; getInstance returns null until init has run.
	 */
	public static DownloadInstaller instance;
	
	
	private Context context;
	
	private InstallHandler handler;
	
	/**
	 * Id of the install in progress, or -1 when none; read by scheduleInstall to skip duplicates
	 * and cleared in installDownload's finally block.
	 */
	private long pendingDownloadId = -1;
	
	private DownloadInstaller(Context context){
		this.context = context;
		// Every install runs on this one background looper, so installs run one after another and
		// the blocking waits in installDownload never hold the caller's thread.
		HandlerThread thread = new HandlerThread("");
		thread.start();
		handler = new InstallHandler(thread.getLooper());
	}
	
	public static DownloadInstaller getInstance(){
		return instance;
	}
	
	public static void init(Context context){
		if(instance == null){
			instance = new DownloadInstaller(context);
		}
	}
	
	/**
	 * Calls the hidden installPackage(Uri, IPackageInstallObserver, int, String) by reflection on
	 * the runtime PackageManager class; any failure to find or invoke it is printed and reported
	 * as false, so the caller must report the failure itself.
	 */
	public static boolean installPackageByUri(PackageManager pkgManager, Uri uri, IPackageInstallObserver observer, int flags, String packageName) {
        Class<?>[] paramClasses = { Uri.class, IPackageInstallObserver.class, int.class, String.class };
        Object[] values = { uri, observer, flags, packageName };
        try {
            Method installPackage = pkgManager.getClass().getMethod("installPackage", paramClasses);
            installPackage.setAccessible(true);
            installPackage.invoke(pkgManager, values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}
	
	/**
	 * Same reflective approach for the hidden deletePackage, looked up with getDeclaredMethod on
	 * the concrete class and called with flags 0; returns false on any exception.
	 */
	public static boolean deletePackage(PackageManager pkgManager, String pkgName, IPackageDeleteObserver observer) {
        try {
            Method deletePackageMethod = pkgManager.getClass().getDeclaredMethod("deletePackage", new Class[]{String.class, IPackageDeleteObserver.class, int.class});
            deletePackageMethod.invoke(pkgManager, new Object[]{pkgName, observer, Integer.valueOf(0)});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
	
    /**
     * Bridges the asynchronous install callback to the thread waiting in installDownload, which
     * blocks on lock until done is set.
     */
    private class InstallObserver extends IPackageInstallObserver.Stub {
    	
        String packageName;
        int returnCode;
        // Set under the lock, so a result that comes before the wait is not missed
        boolean done;
        Object lock = new Object();
        
		@Override
		public void packageInstalled(String pkgName, int returnCode) {
			packageName = pkgName;
			this.returnCode = returnCode;
			synchronized(lock){
				done = true;
				lock.notifyAll();
			}
		}
    }
    
    /**
     * Uninstall counterpart, waited on by deleteOldPackage.
     */
    private class DeleteObserver extends IPackageDeleteObserver.Stub {
        
        Object lock = new Object();
        int resultCode;
        boolean done;
		@Override
		public void packageDeleted(String pkgName, int returnCode) {
			resultCode = returnCode;
			synchronized(lock){
				done = true;
				lock.notifyAll();
			}
		}
    }
	
    /**
     * Runs on the handler thread: gets the APK location, installs it replacing any existing
     * version, then waits for the result. On success the download task is cancelled and a
     * notification may be shown. On a storage or certificate failure with canRetry set, it
     * uninstalls the old package and tries once more with canRetry false; otherwise the cache
     * record is marked as an install error. Any exception, including a SecurityException from the
     * permission check, is printed and ends the attempt.
     */
    private void installDownload(long downloadId, boolean canRetry){
    	pendingDownloadId = downloadId;
    	try {
		Uri installUri = getDownloadUri(downloadId);
		AppLog.log("installUri=" + installUri);
		if(installUri == null){
			AppLog.log("apk_install_internal:Url is null");
			return;
		}
		InstallObserver observer = new InstallObserver();
		context.enforceCallingOrSelfPermission(android.Manifest.permission.INSTALL_PACKAGES, null);
		AppLog.log("Begin Install Package");
		if(!DownloadInstaller.installPackageByUri(context.getPackageManager(), installUri, observer, PackageManager.INSTALL_REPLACE_EXISTING, context.getPackageName())){
			// Reporting the failure directly sets done, so the wait below returns at once and the
			// failure branch runs.
			observer.packageInstalled(null, PackageManager.INSTALL_FAILED_INTERNAL_ERROR);
		}
		synchronized(observer.lock){
			try {
				if(!observer.done){
					// Bounded at 15 * 60 * 1000 = 900000 ms; on timeout returnCode keeps its
					// default 0, which is not INSTALL_SUCCEEDED (1), so the attempt is treated as
					// failed.
					observer.lock.wait(15 * 60 * 1000);
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		AppLog.log("End Install Package");
		if(observer.returnCode == PackageManager.INSTALL_SUCCEEDED){
			// cancelByDownloadId hands back the removed cache entry; with none there is nothing to
			// track or announce.
			DownloadCache cache = DownloadTaskManager.getInstance().cancelByDownloadId(downloadId);
			if(cache == null){
				return;
			}
			TraceEvents.trackEvent(context, cache.getSubId(), "installed");
			// The notification is shown only when the installed package has a launchable activity.
			if(context.getPackageManager().getLaunchIntentForPackage(cache.getPackaegName()) != null){
				NotificationUtils.showNotification(context, null, null, R.drawable.icon,
						cache.getTitle()+"安装完毕", "点击打开游戏","openGame",9999930);
			}
		}else {
			// Too little storage or a signature conflict with the installed package: retry after uninstalling it
			if(canRetry && (observer.returnCode == PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE ||
					observer.returnCode == PackageManager.INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES) ){
				if(deleteOldPackage(downloadId)){
					// Passing canRetry false stops further recursion; the nested call clears
					// pendingDownloadId in its own finally block.
					installDownload(downloadId, false);
					return;
				}
			}
			// pendingDownloadId still equals downloadId here, since only a nested retry would
			// reset it and that path has already returned.
			DownloadCache cache = DownloadTaskManager.getInstance().getByDownloadId(pendingDownloadId);
			if(cache != null){
				TraceEvents.trackEvent(context, cache.getSubId(), "install_fail");
				cache.setSysStatus(DownloadState.INSTALLERR.toString());
				cache.setReason(observer.returnCode);
				cache.setDesc(DownloadInfo.describeReason(observer.returnCode));
				try {
					// Persisting is best-effort: a database error is ignored and the broadcasts
					// still go out.
					HallApp.getInstance().getDbHelper().getDownloadDao().createOrUpdate(cache);
				} catch (Exception e) {
				}
				// Two broadcasts go out: one action suffixed with this game's sub id and one plain
				// action.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.taldavia.download.change" + cache.getSubId()));
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.taldavia.download.change"));
			}
			// The toast is shown only while this app's task is in front.
			if(isAppOnTop())NetworkUtils.showToast(cache != null ? cache.getTitle() + "安装失败。请在\"管理\"-\"我的游戏\"中查看详情" : "安装失败", Toast.LENGTH_LONG);
		}
    	}catch(Exception e){
				e.printStackTrace();
		}finally {
			pendingDownloadId = -1;
		}
    }
    
    /**
     * True when the top activity of the most recent running task belongs to this package; an empty
     * task list gives false.
     */
    private boolean isAppOnTop() {
		ActivityManager activityManager= (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(2);
		if(runningTaskInfos.size() > 0){
			return TextUtils.equals(runningTaskInfos.get(0).topActivity.getPackageName(), context.getPackageName());
		}
		return false;
	}

	/**
	 * Uninstalls the package recorded for the download and waits up to 5 * 60 * 1000 = 300000 ms.
	 * It returns true only on DELETE_SUCCEEDED, so a missing cache entry, a failed reflective call
	 * or a timeout (resultCode left at 0) all give false.
	 */
	private boolean deleteOldPackage(long downloadId){
    	DownloadCache cache = DownloadTaskManager.getInstance().getByDownloadId(downloadId);
    	if(cache != null){
    		DeleteObserver observer = new DeleteObserver();
    		if(!deletePackage(context.getPackageManager(), cache.getPackaegName(), observer)){
    			return false;
    		}
			synchronized(observer.lock){
				try {
					if(!observer.done){
						observer.lock.wait(5 * 60 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(observer.resultCode == PackageManager.DELETE_SUCCEEDED){
				return true;
			}
    	}
    	return false;
    }
    
    private Uri getDownloadUri(long downloadId){
    	if(DownloadTaskManager.getInstance().localDownloader != null){
    		LocalDownload download = DownloadTaskManager.getInstance().localDownloader.getLocalDownload(downloadId);
    		if(download != null){
    			return Uri.parse("file://" + download.getPath());
    		}
    	}
    	DownloadManager mgr = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    	Query query = new Query();
    	query.setFilterById(downloadId);
    	Cursor cursor = mgr.query(query);
    	Uri installUri = null;
    	try{
    		if(cursor != null && cursor.moveToFirst()){
    			String uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
    			if(!TextUtils.isEmpty(uriStr)){
    				if(uriStr.contains("://")){
    					installUri = Uri.parse(uriStr);
    				}else {
    					installUri = Uri.parse("file://" + uriStr);
    				}
    			}
    		}
    	}finally{
    		// The cursor is closed on every path, including when no row matches.
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    	return installUri;
    }

    /**
     * Hands the APK to the system installer screen. When the game record is found and the file is
     * missing, cannot be turned into a File or is shorter than the recorded size, the download is
     * cancelled with a toast instead.
     */
    public void openApkFile(long downloadId) {
    	Uri uri = getDownloadUri(downloadId);
        if(uri != null){
        	DownloadCache cache = DownloadTaskManager.getInstance().getByDownloadId(downloadId);
        	if(cache != null){
        		Dao<GameHolder, String> gameDao = HallApp.getInstance().getDbHelper().getGameDao();
        		GameHolder gameHolder = null;
        		try {
					gameHolder = gameDao.queryForId(cache.getSubId());
				} catch (Exception e) {
					e.printStackTrace();
				} 
        		if(gameHolder != null){
        			File file = null;
        			try {
        				// new File(URI) throws for schemes other than file, such as content URIs,
        				// leaving file null and so taking the cancel path.
        				file = new File(new URI(uri.toString()));
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        			if(file == null || !file.exists() || file.length() < gameHolder.getSize()){
        				NetworkUtils.showToast("下载失败，请重新下载", Toast.LENGTH_LONG);
        				DownloadTaskManager.getInstance().cancelByDownloadId(downloadId);
        				return;
        			}
        		}
        	}
        	Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because context need not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
            	context.startActivity(i);
            	cache = DownloadTaskManager.getInstance().getByDownloadId(downloadId);
            	if(cache != null){
            		TraceEvents.trackEvent(context, cache.getSubId(), "install_manual");
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
	/**
	 * Public entry point. A request is not queued when a message for this id is already waiting or
	 * this id is being installed. Without network or install permission, it clears
	 * pendingDownloadId and falls back to the manual installer.
	 */
	public void scheduleInstall(long downloadId, boolean canRetry){
		if(NetworkUtils.isNetworkAvailable(context) && NetworkUtils.hasInstallPermission(context)){
			if(!handler.hasMessages(10000, downloadId) && pendingDownloadId != downloadId){
				// what 10000 marks an install request; arg1 carries canRetry as 1 or 0, and obj
				// carries the boxed id.
				handler.sendMessage(handler.obtainMessage(10000, canRetry ? 1 : 0, 0, downloadId));
			}
		}else{
			pendingDownloadId = -1;
			DownloadCache cache = DownloadTaskManager.getInstance().getByDownloadId(downloadId);
			if(cache != null){
				TraceEvents.trackEvent(context, cache.getSubId(), "downloaded");
				openApkFile(cache.getDownloadId()); 
			}
		}
	}
	
	class InstallHandler extends Handler {
		
		public InstallHandler(Looper looper){
			super(looper);
		}

		/**
		 * Every dispatched message is treated as an install request after the default dispatch,
		 * and the blocking install then runs on the handler's thread.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			long downloadId = (Long)msg.obj;
			boolean canRetry = msg.arg1 == 1;
			installDownload(downloadId, canRetry);
		}
	}
}
