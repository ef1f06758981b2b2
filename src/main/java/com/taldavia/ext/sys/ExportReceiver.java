/*
 * Answers cross-app suid requests sent as broadcasts. A read action replies with a new broadcast
 * carrying the uid of the stored account, or the suid kept by SuidStorage when no account with a
 * non-empty uid exists. A write action stores the given suid in SuidStorage. Each branch compares
 * the action with its own string, so one intent triggers at most one of them.
 */
package com.taldavia.ext.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.taldavia.ext.model.AccountHelper;
import com.taldavia.ext.model.AccountInformation;
import com.taldavia.ext.model.SuidStorage;

public class ExportReceiver extends BroadcastReceiver {

    private String readSuid(Context context) {
        return SuidStorage.readSuid(context);
    }

    private void saveSuid(Context context, String value) {
        SuidStorage.writeSuid(context, value);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        Log.e("client", "action:" + action);
        if (!TextUtils.isEmpty(action)) {
            if ("com.ry.gamecenter.tv.read".equals(action)) {
                // Prefer the logged-in account's uid, else fall back to the stored suid
                String uid = null;
                AccountInformation info = AccountHelper.load(context);
                if (info != null && !TextUtils.isEmpty(info.getUid())) {
                    uid = info.getUid();
                } else {
                    uid = readSuid(context);
                }
                // The answer is a separate broadcast rather than a result on the incoming one, so
                // a requester must register for this action to get it.
                Intent i = new Intent("com.ry.tv.host.reciver");
                i.putExtra("suid", uid);
                // Only apps that hold the permission declared in the manifest receive the uid
                context.sendBroadcast(i, "com.ry.gamecenter.tv.permission.SUID");

            }
        }
        if (!TextUtils.isEmpty(action)) {
            if ("com.ry.gamecenter.tv.write".equals(action)) {
                // The extra is passed on as is, so an intent without a "suid" extra hands null to
                // SuidStorage.writeSuid.
                saveSuid(context, intent.getStringExtra("suid"));
            }
        }

    }


}
