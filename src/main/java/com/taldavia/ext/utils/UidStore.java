/*
 * Stores a caller-supplied user ID in a file named uid under the same hidden external-storage
 * directory path, or under the helper store key uid when external storage is unmounted or
 * read-only. The check is repeated on each call, so a read looks only where the current storage
 * state points. readUid yields an empty string when nothing is found or reading fails, and
 * writeUid overwrites any earlier value.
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

import unnamed.AppContext;

public class UidStore {
	private final static String storageDir = Environment.getExternalStorageDirectory()
			.getPath() + "/.HallTv";

	public static String readUid() {
		String uid = "";
		if ((!StorageUtils.isExternalStorageMounted())
				|| StorageUtils.isExternalStorageReadOnly()) {
			String uuid = AppContext.getHelper().getString("uid", null);
			if (TextUtils.isEmpty(uuid)) {
				return uid;
			}
			uid = uuid;
		} else {
			BufferedReader reader = null;
			File dir = new File(storageDir);
			if (!dir.exists()) {
				return "";
			}
			File uidFile = new File(dir, "uid");
			if (uidFile.exists()) {
				try {
					reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(uidFile)));
					// Only the first line is taken; an empty file makes readLine return null,
					// which is returned as is.
					uid = reader.readLine();
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				} finally {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return uid;
			}
		}
		return uid;
	}

	public static void writeUid(final String uidToWrite) {
		if ((!StorageUtils.isExternalStorageMounted())
				|| StorageUtils.isExternalStorageReadOnly()) {
			AppContext.getHelper().putString("uid", uidToWrite);
			AppContext.getHelper().commit();
			return;
		}
		File dir = new File(storageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File uidFile = new File(dir, "uid");
		if (uidFile.exists()) {
			// Deleting and recreating the file leaves only the new value in it.
			uidFile.delete();
		}
		FileWriter writer = null;
		try {
			uidFile.createNewFile();
			writer = new FileWriter(uidFile);
			writer.write(uidToWrite);
		} catch (IOException e) {
			// A failed write is only logged; the caller gets no signal.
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
