/*
 * Process-wide singleton that stores push messages as PushHolder rows and turns them back into
 * PushMessage objects for display. holderToItem parses source 1 rows as the JSON built by
 * buildJson (icon, title, content, scheme, extra). It parses source 2 rows as the JSON
 * PushIconTask writes (iconpath, title, subTitle, action), and returns null for any other source.
 * Status 0 means unread and 1 means read: markRead flips it and countUnread counts zeros. markRead
 * and deleteBySource notify the refresh listener and then the update listener, if either has been
 * set.
 */
package com.taldavia.ext.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.act.push.PushMessage;
import com.taldavia.ext.act.push.PushItemInfo;
import com.taldavia.ext.db.MqttHolder;
import com.taldavia.ext.db.PushHolder;
import com.ry.gamecenter.tv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

	private Context context;
	/**
	 * Created on the first getInstance call; any Context passed later is ignored.
	 */
	private static PushManager instance;
	
	private PushUpdateListener updateListener;
	private PushRefreshListener refreshListener;
	
	private PushManager(Context context){
		// Keeps only the application context, so the long-lived singleton does not hold the
		// calling Activity or Service.
		this.context = context.getApplicationContext();
	}
	
	public static PushManager getInstance(Context context){
		if(instance == null){
			instance = new PushManager(context);
		}
		return instance;
	}

	/**
	 * Writes the push's bitmap as a millisecond-named PNG under cache/push and returns its path.
	 * The path is returned even when writing failed. PNG is lossless, so the quality value 90 has
	 * no effect.
	 */
	private String saveBitmap(PushItemInfo info){
		Bitmap bitmap = info.getIcon();
		// A push may come without an icon; it is then stored without one
		if(bitmap == null){
			return null;
		}
		File rootDir = new File(context.getCacheDir().getAbsoluteFile()+"/push");
		if(rootDir != null && !rootDir.exists()){
			rootDir.mkdirs();
		}
		String name =  System.currentTimeMillis()+"";
		name = name+".png";
		File file = new File(rootDir,name);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * Serialises the fields parseItemInfo reads back, and returns null if any put fails. A null
	 * iconPath leaves out the "icon" key.
	 */
	private String buildJson(String iconPath,int status,PushItemInfo info){
		String result = null;
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("icon", iconPath);
			object.put("title", info.getTitle());
			object.put("content", info.getContent());
			object.put("scheme", info.getScheme());
			object.put("extra", info.getExtra());
			result = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private ArrayList<PushMessage> holdersToItems(List<PushHolder> holders){
		// Sorts the caller's list in place by PushHolder's natural order before converting it.
		Collections.sort(holders);
		ArrayList<PushMessage> items = new ArrayList<PushMessage>();
		for(PushHolder holder:holders){
			PushMessage item = holderToItem(holder);
			items.add(item);
		}
		return items;
	}
	
	private PushMessage holderToItem(PushHolder holder){
		PushMessage result = null;
		int status = holder.getStatus();
		long timestamp = holder.getTimestamp();
		String id = holder.getId();
		if(holder.getSource() == 1){
			String jsonData = holder.getData();
			PushItemInfo info = parseItemInfo(jsonData);
			result = new PushMessage(status, timestamp, info,id,null);
		}else if(holder.getSource() == 2){
			String mqttId = holder.getMqttid();
			String data = holder.getData();
			PushItemInfo info = parseMqttInfo(data);
			result = new PushMessage(status, timestamp, info,id,mqttId);
		}
		return result;
	}
	
	/**
	 * Sets status 1 on every row whose id matches. Both listeners fire once per updated row, so
	 * duplicate ids cause repeated notifications.
	 */
	private void markRead(PushMessage item){
		Dao<PushHolder,String> pushDao = HallApp.getInstance().getDbHelper().getPushDao();
		String id = item.getId();
		try {
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("id", id);
			List<PushHolder> holders = pushDao.queryForFieldValues(values);
			if(holders != null && holders.size()!=0){
				for(PushHolder holder:holders){
					holder.setStatus(1);
					pushDao.update(holder);
					if(refreshListener != null){
						refreshListener.onRefresh();
					}
					if(updateListener != null){
						updateListener.onUpdate();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing title, subTitle or action throws, and the method returns null. Without "iconpath",
	 * the bundled vip drawable is used as the icon, and extra is always the empty string.
	 */
	private PushItemInfo parseMqttInfo(String data){
		PushItemInfo info = null;
		JSONObject json;
		try {
			json = new JSONObject(data);
			String iconPath = json.optString("iconpath", null);
			String title = json.getString("title");
			String subTitle = json.getString("subTitle");
			String route = json.getString("action");
			Bitmap icon = null;
			if(iconPath == null){
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.vip);
			}else{
				icon = BitmapFactory.decodeFile(iconPath);
			}
			info = new PushItemInfo(icon, title, subTitle, route, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Returns unread messages first, then read ones, each group sorted by holdersToItems. For
	 * example, unread u1 and u2 plus read r1 give [u1, u2, r1]. It returns null if either query
	 * fails.
	 */
	private ArrayList<PushMessage> queryAll(int source){
		ArrayList<PushMessage> result = null;
		Dao<PushHolder,String> pushDao = HallApp.getInstance().getDbHelper().getPushDao();
		try {
			QueryBuilder<PushHolder,String> builder = pushDao.queryBuilder();
			builder.where().eq("source", source)
					.and().eq("status", 1);
			List<PushHolder> readedList = pushDao.query(builder.prepare());
			if(readedList != null){
				readedList.size();
			}
			ArrayList<PushMessage> readedItems = holdersToItems(readedList);
			
			builder = pushDao.queryBuilder();
			builder.where().eq("source", source)
					.and().eq("status", 0);
			List<PushHolder> unreadList = pushDao.query(builder.prepare());
			ArrayList<PushMessage> unreadItems = holdersToItems(unreadList);
			result = new ArrayList<PushMessage>();
			result.addAll(unreadItems);
			result.addAll(readedItems);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Deletes this source's read rows as a side effect and returns only the unread ones, in
	 * reverse query order. For example, unread a, b, c come back as c, b, a. If the source has no
	 * rows at all, it returns null rather than an empty list.
	 */
	private ArrayList<PushMessage> queryPending(int source){
		ArrayList<PushMessage> result = null;
		Dao<PushHolder,String> pushDao = HallApp.getInstance().getDbHelper().getPushDao();
		try {
			QueryBuilder<PushHolder,String> pushBuilder = pushDao.queryBuilder();
			pushBuilder.where().eq("source", source);
			
			List<PushHolder> holders = pushDao.query(pushBuilder.prepare());
			if(holders != null && holders.size() >=1){
				ArrayList<PushMessage> items = new ArrayList<PushMessage>();
				for(PushHolder holder:holders){
					int status = holder.getStatus();
					if(status == 0){
						PushMessage item = holderToItem(holder);
						items.add(item);
					}else if(status == 1){
						pushDao.delete(holder);
					}
				}
				result = new ArrayList<PushMessage>();
				for(int i=0;i<items.size();i++){
					result.add(items.get(items.size()-i-1));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * optString turns missing text keys into "" but a missing "icon" into null, so only the icon
	 * can be absent.
	 */
	public PushItemInfo parseItemInfo(String data){
		PushItemInfo info = null;
		JSONObject json;
		try {
			json = new JSONObject(data);
			String iconPath = json.optString("icon", null);
			String title = json.optString("title");
			String description = json.optString("content");
			String scheme = json.optString("scheme");
			String extra = json.optString("extra");
			Bitmap icon = BitmapFactory.decodeFile(iconPath);
			info = new PushItemInfo(icon, title, description, scheme, extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * The generated id is returned even if create fails, so callers cannot tell from it whether
	 * the row exists.
	 */
	public String insertPush(PushItemInfo info,int source){
		String id = UUID.randomUUID().toString().replace("-", "");
		String path = saveBitmap(info);
		String json = buildJson(path,0, info);
		Dao<PushHolder,String> pushDao = HallApp.getInstance().getDbHelper().getPushDao();
		
		PushHolder holder = new PushHolder();
		holder.setStatus(0);
		holder.setData(json);
		holder.setTimestamp(System.currentTimeMillis());
		holder.setId(id);
		holder.setSource(source);
		
		try {
			pushDao.create(holder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Source 2 lists read and unread messages; source 1 lists only unread ones and purges read
	 * rows; any other source gives null.
	 */
	public ArrayList<PushMessage> listPushes(int source){
		if(source == 2){
			return queryAll(source);
		}else if(source == 1){
			return queryPending(source);
		}else{
			return null;
		}
	}
	
	public void openHall(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("hallpush://"));
		// NEW_TASK is required because an application context, not an Activity, starts the
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void openScheme(PushMessage item){
		String data = item.getInfo().getScheme();
		if(!TextUtils.isEmpty(data)){
			JSONObject json;
			try {
				json = new JSONObject(data);
				String scheme = json.getString("scheme");
				if(!scheme.startsWith("http://")){
					String path = scheme;
					if(!path.contains("://")){
						path = path+"://";
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(path));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					markRead(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setUpdateListener(PushUpdateListener listener){
		this.updateListener = listener;
	}
	
	public void setRefreshListener(PushRefreshListener listener){
		this.refreshListener = listener;
	}
	
	/**
	 * Upserts the MqttHolder for mqttId. If several rows match, only the first is updated;
	 * otherwise a new row is created with a fresh id and timestamp.
	 */
	public void updateMqttStatus(String mqttId,int status){
		Dao<MqttHolder,String> mqttDao = HallApp.getInstance().getDbHelper().getMqttDao();
		QueryBuilder<MqttHolder,String> mqttBuilder = mqttDao.queryBuilder();
		try {
			MqttHolder mqttHolder = null;
			mqttBuilder.where().eq("mqttId", mqttId);
			List<MqttHolder> mqttHolders = mqttDao.query(mqttBuilder.prepare());
			if(mqttHolders != null && mqttHolders.size() != 0){
				if(mqttHolders.size() >1){
					//duplicate data
				}
				mqttHolder = mqttHolders.get(0);
				mqttHolder.setStatus(status);
				mqttDao.update(mqttHolder);
			}else{
				mqttHolder = new MqttHolder();
				mqttHolder.setId(UUID.randomUUID().toString().replace("-", ""));
				mqttHolder.setMqttId(mqttId);
				mqttHolder.setStatus(status);
				mqttHolder.setTimestamp(System.currentTimeMillis());
				mqttDao.create(mqttHolder);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asynchronous: the row is saved and the callback runs on the main thread after the icon
	 * download, so this must be called on the main thread.
	 */
	public void submitPush(JSONObject json,int source,String mqttId,PushCallback callback){
		PushIconTask task = new PushIconTask(context,json,source,mqttId);
		task.setCallback(callback);
		task.execute();
	}
	
	/**
	 * Returns 0 when the query fails.
	 */
	public int countUnread(int source){
		int unreadCount = 0;
		try {
			Dao<PushHolder,String> dao = HallApp.getInstance().getDbHelper().getPushDao();
			QueryBuilder<PushHolder,String> builder = dao.queryBuilder();
			builder.where().eq("source", source)
					.and().eq("status", 0);
			List<PushHolder> holders = dao.query(builder.prepare());
			if(holders != null && holders.size() >=0){
				unreadCount = holders.size();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return unreadCount;
	}
	
	/**
	 * Returns null when zero or several rows match, or when the query fails.
	 */
	public PushHolder findByMqttId(String mqttId){
		Dao<PushHolder,String> dao = HallApp.getInstance().getDbHelper().getPushDao();
		QueryBuilder<PushHolder,String> builder = dao.queryBuilder();
		try {
			PushHolder holder = null;
			builder.where().eq("mqttid", mqttId);
			List<PushHolder> holders = dao.query(builder.prepare());
			if(holders != null && holders.size() == 1){
				holder = holders.get(0);
			}
			return holder;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String insertAndOpen(PushItemInfo info,int source){
		String id = insertPush(info, source);
		openHall();
		return id;
	}
	
	/**
	 * Listeners are notified even if the delete failed.
	 */
	public void deleteBySource(int source){
		Dao<PushHolder,String> dao = HallApp.getInstance().getDbHelper().getPushDao();
		DeleteBuilder<PushHolder,String> builder = dao.deleteBuilder();
		try {
			builder.where().eq("source", source);
			dao.delete(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(refreshListener != null){
			refreshListener.onRefresh();
		}
		if(updateListener != null){
			updateListener.onUpdate();
		}
	}
}
