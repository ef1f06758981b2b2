package com.taldavia.ext;

import android.app.Application;

import com.taldavia.ext.db.OrmDataBaseOpenHelper;
import com.taldavia.ext.download.DownloadInstaller;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.model.LocalGameManager;

import java.util.UUID;

import unnamed.AppContext;
import unnamed.ImageManager;
import unnamed.NetworkUtils;

/**
 * The application: holds the database helper and the tracking session id, and starts the
 * managers every screen relies on.
 */
public class HallApp extends Application {

	/**
	 * Groups tracked events; replaced by GameHallActivity when the last activity closes.
	 */
	public static String sessionId = UUID.randomUUID().toString().replace("-", "");

	private static HallApp instance;

	private OrmDataBaseOpenHelper dbHelper;

	public static HallApp getInstance() {
		return instance;
	}

	public OrmDataBaseOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		dbHelper = new OrmDataBaseOpenHelper(this);
		AppContext.init(this);
		NetworkUtils.init(this);
		ImageManager.init(this);
		DownloadTaskManager.init(this);
		DownloadInstaller.init(this);
		// LocalGameManager scans installed games and needs the download manager
		LocalGameManager.init(this);
	}
}
