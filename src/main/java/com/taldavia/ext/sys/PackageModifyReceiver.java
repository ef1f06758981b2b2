/*
 * Copies each received broadcast, keeping its action and data, and redirects the copy to
 * MultifunctionService, which acts on package add, remove and replace actions.
 */
package com.taldavia.ext.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageModifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(intent);
        i.setClass(context, MultifunctionService.class);
        context.startService(i);
    }
}
