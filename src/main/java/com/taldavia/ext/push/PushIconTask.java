/*
 * Downloads a push's icon on a background thread, then stores the push in the database on the main
 * thread. doInBackground fetches the URL under the JSON key "icon" into a millisecond-named PNG
 * under files/push. It returns the file's path, or null on failure. onPostExecute writes that path
 * into the same JSON as "iconpath" and saves an unread PushHolder with a fresh id, the source and
 * the mqtt id. It then calls the optional callback, which must be set before execute.
 */
package com.taldavia.ext.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.PushHolder;
import com.taldavia.ext.model.ApiRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoadStatus;

public class PushIconTask extends AsyncTask<Void, Void, String>{

	private JSONObject data;
	private int source;
	private String mqttId;
	private PushCallback callback;
	private Context context;
	
	public PushIconTask(Context context, JSONObject data,int source,String mqttId) {
		this.data = data;
		this.source = source;
		this.mqttId = mqttId;
		this.context = context;
	}
	
	protected String downloadIcon(Void... params) {
		String result = null;
		try {
			// getString throws when "icon" is absent; the catch below then leaves the result null,
			// and the push is still saved without an icon.
			String iconUrl = data.getString("icon");
			if(!TextUtils.isEmpty(iconUrl)){
				File rootDir = new File(context.getFilesDir().getAbsoluteFile()+"/push");
				if(rootDir != null && !rootDir.exists()){
					rootDir.mkdirs();
				}
				File iconFile = new File(rootDir, System.currentTimeMillis()+".png");
				ApiRequest request = new ApiRequest(iconUrl);
				request.setUseGet(true);
				request.setUseDefaults(false);
				LoadStatus status = request.download(iconFile);
				// Only HTTP_OK keeps the file; any other status deletes whatever was written, so
				// no stale partial image is referenced.
				if(status == LoadStatus.HTTP_OK){
					result = iconFile.getAbsolutePath();
				}else{
					if(iconFile.exists()){
						iconFile.delete();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void setCallback(PushCallback callback){
		this.callback = callback;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return downloadIcon(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// With a null path, put removes "iconpath", and PushManager.parseMqttInfo then falls
			// back to the bundled icon.
			data.put("iconpath", result);
			PushHolder holder = new PushHolder();
			// Status 0 is the unread state that PushManager counts and lists first.
			holder.setStatus(0);
			holder.setData(data.toString());
			holder.setTimestamp(System.currentTimeMillis());
			holder.setId(UUID.randomUUID().toString().replace("-", ""));
			holder.setSource(source);
			holder.setMqttid(mqttId);
			HallApp.getInstance().getDbHelper().getPushDao().create(holder);
			if(callback != null){
				callback.onSaved();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	
}
