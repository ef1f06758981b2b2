/*
 * Carries an optional PushHeaderInfo and a list of push messages. The list constructor copies the
 * given messages into its own ArrayList and turns null into an empty list. The JSON constructor
 * leaves items null, and parseJson adds nothing. hasContent and getItems both handle null items.
 */
package com.taldavia.ext.act.push;

import java.util.ArrayList;

import org.json.JSONObject;

import com.welritro.library.widget.LoadResult;

import unnamed.LoadStatus;

/**
 * PushResult
 */
public class PushResult extends LoadResult {
    private PushHeaderInfo headerInfo;
    private ArrayList<PushMessage> items;
    
    public PushResult(PushHeaderInfo headerInfo, ArrayList<PushMessage> items, LoadStatus status) {
        super(null, status);
        this.headerInfo = headerInfo;
        // Copying means later changes to the caller's list do not change this result.
        this.items = new ArrayList<PushMessage>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public PushResult(JSONObject jsonObj, LoadStatus status) {
       super(jsonObj, status);
    }

    @Override
    protected void parseJson(JSONObject jsonObj) {
        
    }

    @Override
    public boolean hasContent() {
        return items != null && !items.isEmpty();
    }

    public PushHeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    public PushMessage[] getItems() {
        if (items == null) {
            return new PushMessage[0];
        }
        // Each call returns a new array: with 3 messages, toArray allocates a fresh array of
        // length 3, so callers cannot change the stored list through it.
        return items.toArray(new PushMessage[0]);
    }

}
