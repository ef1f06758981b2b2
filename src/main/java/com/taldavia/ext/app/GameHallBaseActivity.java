/*
 * Base for hall screens that reports page views to TraceEvents under the name each subclass
 * returns from initLayout. A page event is sent on pause, and on resume it is sent with optional
 * parameters. Outgoing intents are tagged with that name as the "pagefrom" extra, which
 * GameHallActivity reads when it tracks the next screen's open.
 */
package com.taldavia.ext.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritro.library.app.SupportV4Activity;
import com.taldavia.ext.tracer.TraceEvents;

import java.util.HashMap;
import java.util.Map;

public abstract class GameHallBaseActivity extends SupportV4Activity {

    public abstract String initLayout();

    protected String getDataId() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TraceEvents.trackPage(this, initLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();

        String dataId = getDataId();
        Map<String, String> params = null;
        // params stays null unless a subclass overrides getDataId with a non-empty value. For
        // example, "42" gives {dataId=42}.
        if (!TextUtils.isEmpty(dataId)) {
            params = new HashMap<String, String>();
            params.put("dataId", getDataId());
        }

        TraceEvents.trackPageParams(this, initLayout(), params);
    }

    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("pagefrom", initLayout());
        super.startActivity(intent);
    }

    /**
     * Tags the intent only when context is a GameHallBaseActivity. A null or other context returns
     * "" and leaves the intent unchanged. A null intent still gets the page name back.
     */
    public static String attachPageFrom(Context context, Intent intent) {

        String pagefrom = "";
        if (context != null && context instanceof GameHallBaseActivity) {
            pagefrom = ((GameHallBaseActivity)context).initLayout();
            if (intent != null)
                intent.putExtra("pagefrom", pagefrom);
        }
        
        return pagefrom;
    }
}
