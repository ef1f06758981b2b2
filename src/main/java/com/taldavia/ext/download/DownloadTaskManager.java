/*
 * Keeps download tasks in a map keyed by sub id, mirrors them in a database through an ORMLite
 * Dao, and does the download work on one background handler thread. Public methods add or cancel
 * tasks by posting messages. The handler starts or removes downloads, copies progress from the
 * downloader into the entries, and sends change broadcasts, one per sub id and one general, which
 * DownloadObserver instances receive. init must run before getInstance returns anything but null.
 * The constructor queues a first refresh that reloads the map from the database and drops entries
 * the downloader no longer lists.
 */
package com.taldavia.ext.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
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
import com.taldavia.ext.model.ApiRequest;
import com.taldavia.ext.utils.StorageUtils;
import com.taldavia.ext.utils.UrlBuilder;
import com.ry.gamecenter.tv.R;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppLog;
import unnamed.NetworkUtils;
import unnamed.HashUtil;
import unnamed.LocalDownloadManager;

public class DownloadTaskManager {

	private DownloadManager downloadManager;
	private DownloadHandler handler;
	private Context context;
	/**
	 * Read and changed both by callers' threads and by the handler thread, so a ConcurrentHashMap
	 * is used; its iterators tolerate removal during a loop.
	 */
	private ConcurrentHashMap<String, DownloadCache> caches;
	private LocalBroadcastManager localBroadcast;
	private static DownloadTaskManager instance;
	
	/**
	 * Message codes handled in DownloadHandler.dispatchMessage; one thread handles them in queue
	 * order, so starts, removals and refreshes never overlap.
	 */
	private static final int MSG_DOWNLOAD=1000000;
	private static final int MSG_REMOVE  =1000001;
	private static final int MSG_REFRESH =1000002;
	private static final int MSG_REFRESH_DOWNLOADS =1000004;
	private File downloadDir;

	LocalDownloadManager localDownloader;

	private DownloadTaskManager(Context context){
		caches = new ConcurrentHashMap<String, DownloadCache>();
		this.context = context;
		localBroadcast = LocalBroadcastManager.getInstance(context);
		
		// downloadManager is always null here, so the condition below always creates
		// localDownloader and the handler takes the LocalDownloadManager branches.
		downloadManager=null;
		// A dedicated thread keeps database and downloader work off the caller's thread; its
		// looper backs the handler.
		HandlerThread thread=new HandlerThread("");
		thread.start();
		handler=new DownloadHandler(thread.getLooper());
			
		// downloadDir is set and created only when external storage is mounted.
		if(StorageUtils.isExternalStorageMounted()){
			downloadDir=new File(Environment.getExternalStorageDirectory(), "HallDownload");
			if(!downloadDir.exists()
			){
				downloadDir.mkdirs();
			}
		}
		if(downloadManager==null||!downloadDir.exists()){
			//如果内置下载器不存在，则用自己的manager
			localDownloader=new LocalDownloadManager(this.context,handler);
		}
		// Queued before any task can be posted, so the map is loaded and reconciled before the
		// first MSG_DOWNLOAD runs.
		handler.sendEmptyMessage(MSG_REFRESH_DOWNLOADS);
	}
	
	/**
	 * Returns null until init has run.
	 */
	public static DownloadTaskManager getInstance(){
		return instance;
	}
	
	/**
	 * Only the first call builds the instance; later calls and their contexts are ignored.
	 */
	public static void init(Context context){
		if(instance==null){
			instance=new DownloadTaskManager(context);
		}
	}
	
	class DownloadHandler extends Handler {
		ChangeObserver observer;
		Cursor cursor;

		public DownloadHandler(Looper looper) {
			super(looper);
			// With a null handler, onChange runs on the notifying thread, but it only posts
			// MSG_REFRESH, so the work still happens here. Codes not listed below are ignored.
			observer=new ChangeObserver(null);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what==MSG_DOWNLOAD){
				startDownload((DownloadCache)msg.obj);
			}else if(msg.what ==MSG_REMOVE){
				// The id is read here, after any queued MSG_DOWNLOAD of the task has set it
				removeDownload(((DownloadCache)msg.obj).getDownloadId());
			}else if(msg.what==MSG_REFRESH_DOWNLOADS){
				refreshFromDownloads();
			}else if(msg.what==MSG_REFRESH){
				refreshAll();
			}
		}

		/**
		 * Rebuilds the map from the database, then matches each entry to the downloader's record
		 * by download id. Entries without a record leave both map and database; the rest get
		 * progress, reason, message and status copied in and saved. Unlike refreshAll, it sends no
		 * broadcasts and schedules no install.
		 */
		private void refreshFromDownloads(){
			Dao<DownloadCache, String> dao=HallApp.getInstance().getDbHelper().getDownloadDao();
			HashMap<Long, DownloadInfo> downloads=queryDownloadMap();
			loadFromDatabase();
			// Example: an entry whose download id 5 is missing from downloads is removed from the
			// map and its row deleted.
			for(Entry<String, DownloadCache> item:caches.entrySet()){
				DownloadInfo info=downloads.get(item.getValue().getDownloadId());
				if(info == null){
					//已经被移除
					caches.remove(item.getKey());
					try {
						dao.delete(item.getValue());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					continue;
				}else{
					item.getValue().setRecv(info.bytesSoFar);
					item.getValue().setTotal(info.totalSize);
				}
				item.getValue().setReason(info.reason);
				item.getValue().setDesc(info.message);
				item.getValue().setSysStatus(info.status.toString());
				try {
					dao.update(item.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Both branches do the same steps: stop the download, drop the matching entry, notify its
		 * sub id, delete its row, then send the general broadcast even when no entry matched.
		 */
		private void removeDownload(long downloadId){
			if(localDownloader!=null){
				localDownloader.cancelDownload(downloadId);
				DownloadCache cache=getByDownloadIdUnsync(downloadId);
				if(cache!=null){
					caches.remove(cache.getSubId());
					localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"+cache.getSubId()));
					Dao<DownloadCache, String> dao=HallApp.getInstance().getDbHelper().getDownloadDao();
					try {
						dao.delete(cache);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"));
				return;
			}
			
			downloadManager.remove(downloadId);
			DownloadCache cache=getByDownloadIdUnsync(downloadId);
			if(cache!=null){
				AppLog.log("cancelFromDownloadManager");
				caches.remove(cache.getSubId());
				localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"+cache.getSubId()));
				Dao<DownloadCache, String> dao=HallApp.getInstance().getDbHelper().getDownloadDao();
				try {
					dao.delete(cache);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"));
		}
		
		private void startDownload(DownloadCache task){
			Uri uri=Uri.parse(task.getUrl()); 
			// The file name comes only from the URL bytes, so the same URL gives the same name.
			String filename=HashUtil.md5Hex(task.getUrl().getBytes());
			
			// The returned id is saved with createOrUpdate, which inserts a new row or updates an
			// existing one; both broadcasts follow.
			if(localDownloader != null) {
				task.setDownloadId(localDownloader.addDownload(task.getUrl(), filename));
				Dao<DownloadCache, String> dao=HallApp.getInstance().getDbHelper().getDownloadDao();
				try {
					dao.createOrUpdate(task);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"+task.getSubId()));
				localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"));
				return;
			}
			
			// -1 means not enqueued and stays so when any step before enqueue throws.
			long id=-1;
			Request request=null;
			try {
				request= new Request(uri);
				// Writable storage gets the public HallDownload folder; otherwise a file in
				// downloadDir plus a reflective call to setDestinationToSystemCache, whose failure
				// is only logged.
				if(Environment.getExternalStorageDirectory().canWrite()){
					downloadDir.getAbsolutePath();
					request.setDestinationInExternalPublicDir("HallDownload", filename);	
				}else{
					//存储设备不可写时，改用系统缓存
					request.setDestinationUri(Uri.fromFile(new File(downloadDir, filename)));
					try {
						Method setMethod=request.getClass().getDeclaredMethod("setDestinationToSystemCache");
						setMethod.invoke(request);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				request.setMimeType("application/application/vnd.android.package-archive");
				request.setTitle(task.getTitle());
				id=downloadManager.enqueue(request);
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(false);
			} catch (Exception e) {
				AppLog.log("", "",e);
			}
			// Deletes any file left under that name and enqueues the same request once more; if
			// building the request failed, this throws too and is only logged.
			if(id==-1){//失败时重试一次
				new File(downloadDir, filename).delete();
				try {
					id=downloadManager.enqueue(request);
				} catch (Exception e) {
					AppLog.log("", "",e);
				}
			}
			// On failure the entry leaves the map, so a later addTask can queue it again; the
			// toast appears only when no external storage is mounted.
			if(id>-1){
				task.setDownloadId(id);
				Dao<DownloadCache, String> dao=HallApp.getInstance().getDbHelper().getDownloadDao();
				try {
					dao.createOrUpdate(task);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				caches.remove(task.getSubId());
				if(!StorageUtils.isExternalStorageMounted()){
					NetworkUtils.showToast(context.getString(R.string.download_manager_toast_nosdcard), Toast.LENGTH_LONG);
				}
			}
			// Sent in both outcomes, so observers see the started or dropped task.
			localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"+task.getSubId()));
			localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"));
		}
		
		/**
		 * Runs on MSG_REFRESH from ChangeObserver. An entry without a record is removed only if
		 * its id is above -1; an entry still at -1 is kept because its MSG_DOWNLOAD may not have
		 * run yet. Other entries get progress and status, a broadcast for their sub id and a
		 * database update.
		 */
		private void refreshAll(){
			Dao<DownloadCache, String> dao=HallApp.getInstance().getDbHelper().getDownloadDao();
			HashMap<Long, DownloadInfo> downloads=queryDownloadMap();
			for(Entry<String, DownloadCache> item:caches.entrySet()){
				DownloadInfo info=downloads.get(item.getValue().getDownloadId());
				if(info == null){
					if(item.getValue().getDownloadId() > -1) {
						removeDownload(item.getValue().getDownloadId());
					}
					continue;
				}
				item.getValue().setReason(item.getValue().getReason());
				item.getValue().setRecv(info.bytesSoFar);
				item.getValue().setTotal(info.totalSize);
				item.getValue().setDesc(info.message);
				// A download that has just finished goes on to install.
				String last = item.getValue().getSysStatus();
				// Example: stored status "downloading" and new status FINISH schedules the
				// install; the next refresh sees "finish" as last and does not schedule it again.
				if(info.status == DownloadState.FINISH && (DownloadState.QUEUE.toString().equals(last) || DownloadState.DOWLOADING.toString().equals(last))){
					DownloadInstaller.getInstance().scheduleInstall(info.id, true);
				}
				// Written only after the check above, so the old status is still there to compare
				// against.
				item.getValue().setSysStatus(info.status.toString());
				localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"+item.getKey()));
				try {
					dao.update(item.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			localBroadcast.sendBroadcast(new Intent("com.taldavia.download.change"));
		}
		
		/**
		 * The map is cleared only after the query returns, so a failed query leaves it as it was;
		 * each loaded entry gets index 0.
		 */
		private void loadFromDatabase(){
			Dao<DownloadCache, String> dao=HallApp.getInstance().getDbHelper().getDownloadDao();
			try {
				List<DownloadCache> allCache=dao.queryForAll();
				caches.clear();
				for(DownloadCache item:allCache){
					item.setIndex(0);
					caches.put(item.getSubId(), item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Merges the local downloader's records and the system DownloadManager rows into one map
		 * keyed by download id. The cursor is kept on the handler and registered with
		 * ChangeObserver on first use; later calls requery it. Any exception while querying is
		 * swallowed, leaving what was gathered so far.
		 */
		private HashMap<Long, DownloadInfo> queryDownloadMap(){
			HashMap<Long, DownloadInfo> downloads=new HashMap<Long, DownloadInfo>();
			if(localDownloader != null) {
				for(LocalDownload download:localDownloader.getAllDownloads()){
					downloads.put(download.getId(), new DownloadInfo(download));
				}
			}
			
			try {
				if(cursor==null){
					Query query=new Query();
					// All five status flags are OR-ed, so downloads in every state are listed.
					query.setFilterByStatus(DownloadManager.STATUS_FAILED  
								                | DownloadManager.STATUS_PAUSED  
								                | DownloadManager.STATUS_PENDING  
								                | DownloadManager.STATUS_RUNNING
								                | DownloadManager.STATUS_SUCCESSFUL);
					cursor=downloadManager.query(query);
					if(cursor!=null){
						cursor.registerContentObserver(observer);
					}
					if(cursor==null || !cursor.moveToFirst()){
						return downloads;
					}
				}else{
					cursor.requery();
				}
				if(cursor.moveToFirst()){
					do{
						DownloadInfo info=new DownloadInfo(cursor);
						downloads.put(info.id, info);
					}while(cursor.moveToNext());
				}
			} catch (Exception e) {
			}
			
			return downloads;
		}
	}
	
	/**
	 * Removes a pending MSG_REFRESH before posting a new one, so a burst of changes queues a
	 * single refresh.
	 */
	class ChangeObserver extends ContentObserver{

		public ChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			if(handler.hasMessages(MSG_REFRESH)){
				handler.removeMessages(MSG_REFRESH);
			}
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}
	
	/**
	 * A sub id already in the map is ignored, so adding twice starts no second download. Default
	 * API parameters are appended to the path; if that fails the plain path is used. The entry
	 * goes into the map before the message is posted, so getBySubId sees it at once with status
	 * queue and id -1.
	 */
	public synchronized void addTask(GameHolder task) {
		if(!caches.containsKey(task.getSubId())) {
			String url = task.getPath();
			try {
				UrlBuilder urlBuilder = new UrlBuilder(task.getPath());
				urlBuilder.addParams(ApiRequest.defaultParams());
				url = urlBuilder.toString();
			} catch (Exception e) {
			}
			
			DownloadCache cache = new DownloadCache();
			cache.setSubId(task.getSubId());
			cache.setTitle(task.getName());
			cache.setPackaegName(task.getPackageName());
			cache.setUrl(url);
			cache.setIcon(task.getIcon());
			cache.setSysStatus(DownloadState.QUEUE.toString());
			cache.setDownloadId(-1);
			caches.put(task.getSubId(), cache);
			Message msg = handler.obtainMessage(MSG_DOWNLOAD, cache);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 依据subId添加下载任务
	 * 
	 * @param subId
	 */
	public synchronized void addTaskBySubId(String subId) {
		// An unknown sub id or a database error adds nothing.
		if(!caches.containsKey(subId)) {
			Dao<GameHolder, String> dao = HallApp.getInstance().getDbHelper().getGameDao();
			GameHolder task = null;
			try {
				task = dao.queryForId(subId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(task != null) {
				addTask(task);
			}
		}
	}
	
	/**
	 * 依据subId，取消或者删除下载任务
	 * @return 游戏信息，如果太早，可能已经被删除了
	 */
	public synchronized DownloadCache cancelBySubId(String subId) {
		//删除下载需要同步，由handler执行删除
		AppLog.log("cancel Id 为"+subId+"  的游戏");
		// Returns the entry at once; it stays in the map until the handler runs removeDownload.
		// Null when no entry matches.
		for (DownloadCache download : caches.values()) {
			if(TextUtils.equals(subId, download.getSubId())) {
				Message msg = handler.obtainMessage(MSG_REMOVE, download);
				handler.sendMessage(msg);
				return download;
			}
		}
		return null;
	}
	
	/**
	 * 依据downloadId，取消或者删除下载任务
	 * @return 游戏信息，如果太早，可能已经被删除了
	 */
	public synchronized DownloadCache cancelByDownloadId(long downloadId){
		// Returns the entry and queues removal of the matching download.
		for(DownloadCache cache:caches.values()){
			// The first entry with that id is taken, so -1 matches any task whose download has not
			// started.
			if(cache.getDownloadId() == downloadId){
				Message msg = handler.obtainMessage(MSG_REMOVE, cache);
				handler.sendMessage(msg);
				return cache;
			}
		}
		return null;
	}
	
	/**
	 * This lock is shared only with the other synchronized methods; the handler thread does not
	 * take it.
	 */
	public synchronized DownloadCache getByDownloadId(long downloadId){
		return getByDownloadIdUnsync(downloadId);
	}
	
	/**
	 * 不同步，直接返回，不操作下载
	 * @param downloadId
	 */
	public DownloadCache getByDownloadIdUnsync(long downloadId){
		// Returns the first match in the map's iteration order.
		for(DownloadCache cache:caches.values()){
			if(cache.getDownloadId() == downloadId){
				return cache;
			}
		}
		return null;
	}
	
	/**
	 * subId无效，返回null
	 * @param subId
	 * @return
	 */
	public DownloadCache getBySubId(String subId){
		// Checking for empty first also keeps a null key away from ConcurrentHashMap.get, which
		// throws on null.
		return TextUtils.isEmpty(subId)?null:caches.get(subId);
	}
	
	/**
	 * 依据包名，查找下载
	 * @param packageName
	 * @return
	 */
	public DownloadCache getByPackageName(String packageName){
		// Logs every entry it visits; TextUtils.equals treats two nulls as equal, so a null name
		// matches an entry without a package name.
		for(DownloadCache cache:caches.values()){
			AppLog.log(cache.getPackaegName() + "   name:" + cache.getTitle());
			if(TextUtils.equals(cache.getPackaegName(), packageName)){
				return cache;
			}
		}
		return null;
	}
}
