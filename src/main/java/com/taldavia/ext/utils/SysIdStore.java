/*
 * Keeps one random system ID in a file named sysid under a hidden directory on external storage
 * or, when that storage is unmounted or read-only, in the app's helper store under the key sysid.
 * The storage check runs again on every call, so an ID is read back only while the storage is in
 * the same state as when it was written. readSysId reports a missing entry or a read error as an
 * empty string, and refreshSysId replaces the ID outright.
 */
package com.taldavia.ext.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import unnamed.AppContext;

public class SysIdStore {
	private final static String storageDir = Environment.getExternalStorageDirectory().getPath() + "/.HallTv";

	public static String readSysId() {
		String sysid = "";
		if ((!StorageUtils.isExternalStorageMounted()) || StorageUtils.isExternalStorageReadOnly()) {
			String uuid = AppContext.getHelper().getString("sysid", null);
			if (TextUtils.isEmpty(uuid)) {
				return ""; 
			}
			sysid = uuid;
		} else {
			BufferedReader reader = null;
			File dir = new File(storageDir);
			if (!dir.exists()) {
				return "";
			}
			File sysidFile = new File(dir, "sysid");
			if (sysidFile.exists()) {
				try {
					reader = new BufferedReader(
							new InputStreamReader(new FileInputStream(sysidFile)));
					// Only the first line counts; an empty file makes readLine return null, and
					// that null is returned.
					sysid = reader.readLine();
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				} finally {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			} else {
				return "";
			}
		}
		return sysid;
	}
	
	public static void refreshSysId() {
		// A UUID string without its four hyphens leaves 32 hex characters.
		String newId = UUID.randomUUID().toString().replace("-", "");
		if ((!StorageUtils.isExternalStorageMounted())
				|| StorageUtils.isExternalStorageReadOnly()) {
			AppContext.getHelper().putString("sysid", newId);
			AppContext.getHelper().commit();
			return;
		}
		File dir = new File(storageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File uidFile = new File(dir, "sysid");
		if (uidFile.exists()) {
			// Deleting and then recreating the file leaves only the new ID in it.
			uidFile.delete();
		}
		FileWriter writer = null;
		try {
			uidFile.createNewFile();
			writer = new FileWriter(uidFile);
			writer.write(newId);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
