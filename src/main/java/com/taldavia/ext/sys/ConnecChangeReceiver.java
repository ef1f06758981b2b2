/*
 * Forwards every broadcast it receives to MultifunctionService as a start request with action
 * "network_change", ignoring the incoming intent's contents.
 */
package com.taldavia.ext.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnecChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, MultifunctionService.class);
        i.setAction("network_change");
        context.startService(i);
    }
}
