/*
 * Bound service that lets other apps read and store the signed-in account through the IExConnApi
 * binder. onCreate builds one ExConnectBinder, and onBind hands that same instance to every
 * client. Each binder call goes through AccountHelper. getSuid and getLoginStatus load the stored
 * AccountInformation, and saveAccount parses a JSON string into one and saves it.
 */
package com.taldavia.ext.sys;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.taldavia.ext.model.AccountHelper;
import com.taldavia.ext.model.AccountInformation;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;

public class ExConnectService extends Service {

    /**
     * Created once in onCreate and shared by all bound clients, so every client talks to the same
     * binder object.
     */
    private ExConnectBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (binder == null) {
            binder = new ExConnectBinder();
        }
    }

    private class ExConnectBinder extends IExConnApi.Stub {
        @Override
        public String getSuid() {
            AccountInformation info = AccountHelper.load(ExConnectService.this);
            // With no stored account the result is null, which the stub writes to the reply as a
            // null string.
            if (info == null) {
                return null;
            } else {
                return info.getUid();
            }
        }

        @Override
        public void saveAccount(String account) {
            // Null or empty input is ignored, and malformed JSON is only logged, so in both cases
            // nothing is saved and the caller gets no error back.
            if (!TextUtils.isEmpty(account)) {
                try {
                    AccountInformation info = new AccountInformation(new JSONObject(account));
                    AccountHelper.save(ExConnectService.this, info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String getLoginStatus() {
            AccountInformation info = AccountHelper.load(ExConnectService.this);
            JSONObject json = new JSONObject();
            try {
                // Both branches write the same eight keys. Only status and suid differ: "201" with
                // the stored uid when an account loads, "200" with an empty suid otherwise.
                if (info != null) {
                    json.put("status", "201");
                    json.put("version", DeviceInfo.getVersion());
                    json.put("suid", info.getUid());
                    json.put("productid", "111");
                    json.put("channelid", "YOUR_CHANNEL_ID");
                    json.put("appid", "YOUR_APP_ID");
                    json.put("logincpid", "YOUR_LOGIN_CP_ID");
                    json.put("logingid", "241");
                } else {
                    json.put("status", "200");
                    json.put("version", DeviceInfo.getVersion());
                    json.put("suid", "");
                    json.put("productid", "111");
                    json.put("channelid", "YOUR_CHANNEL_ID");
                    json.put("appid", "YOUR_APP_ID");
                    json.put("logincpid", "YOUR_LOGIN_CP_ID");
                    json.put("logingid", "241");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put throws, the keys written before it are still returned in the string.
            return json.toString();
        }
    }

}
