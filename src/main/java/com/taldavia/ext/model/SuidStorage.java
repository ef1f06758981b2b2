package com.taldavia.ext.model;

import android.content.Context;

/**
 * The suid that the host hands over with com.ry.gamecenter.tv.write, kept in the app's
 * preferences. It is the user's id, not the terminal uid of UidStore.
 */
public class SuidStorage {

    private static final String PREFS = "suid";

    public static String readSuid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("suid", null);
    }

    public static void writeSuid(Context context, String suid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("suid", suid).commit();
    }
}
