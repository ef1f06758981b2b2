/*
 * Loads push messages for PushFragment by calling PushManager.listPushes with 1. A non-empty list
 * becomes a PushResult whose header info holds the first message. loadInBackground replaces the
 * base path: when there is content it both hands a deliverResult call to NetworkUtils.post and
 * returns the result. Otherwise it returns an HTTP_UNKNOWN_EXCEPTION status result with no items,
 * so PushFragment finishes its activity.
 */
package com.taldavia.ext.act.push;

import android.content.Context;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;
import com.taldavia.ext.model.GameListLoader;
import com.taldavia.ext.push.PushManager;

import java.util.ArrayList;

import unnamed.LoadStatus;
import unnamed.NetworkUtils;

/**
 * PushLoader
 */
public class PushLoader extends GameListLoader{

    private Context context;
    
    public PushLoader(Context ctx, LoadStateListener listener) {
        super(ctx, listener);
        // Kept so createNextPageWidget can look up the PushManager instance.
        context = ctx;
    }

    @Override
    protected LoadResult createPageWidget(int page) {
        return null;
    }

    @Override
    protected LoadResult createStatusWidget(LoadStatus status) {
        // PushResult turns the null list into an empty one, so status results report hasContent
        // false.
        return new PushResult(null, null, status);
    }

    @Override
    protected LoadResult createNextPageWidget(int page) {
        // This loader passes 1 to listPushes; MqttPushLoader passes 2.
        ArrayList<PushMessage> messages = PushManager.getInstance(context).listPushes(1);
        LoadResult result = null;
        if (messages != null && messages.size() > 0) {
            // The first message becomes the header, and it also stays in the item list.
            PushMessage message = messages.get(0);
            PushHeaderInfo info = new PushHeaderInfo(message);
            result = new PushResult(info, messages, LoadStatus.HTTP_OK);
        }
        return result;
    }

    @Override
    protected LoadResult loadInBackground() {
        // The page number is ignored by createNextPageWidget, so 0 is only a placeholder argument.
        LoadResult result = createNextPageWidget(0);
        if (result != null && result.hasContent()) {
            final LoadResult loaded = result;
            NetworkUtils.post(getContext(), new Runnable() {
                @Override
                public void run() {
                    deliverResult(loaded);
                }
            });
        } else {
            // A null or empty list is reported with this status and no items.
            result = createStatusWidget(LoadStatus.HTTP_UNKNOWN_EXCEPTION);
        }
        return result;
    }

}
