/*
 * Holds a loader result whose groups are parsed from the data.groups JSON array into ItemGroup
 * objects.
 */
package com.taldavia.ext.act.main;

import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.model.ItemGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoadStatus;

public class RecommendResult extends LoadResult {

    private ItemGroup[] groups;

    public RecommendResult(JSONObject json, LoadStatus status) {
        super(json, status);
    }

    @Override
    protected void parseJson(JSONObject json) {
        // Builds the array only for a non-empty data.groups array. A JSONException partway through
        // leaves the earlier slots filled and the rest null.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONArray groupsJson = data.optJSONArray("groups");
            if (groupsJson != null && groupsJson.length() != 0) {
                try {
                    groups = new ItemGroup[groupsJson.length()];
                    for (int i =0; i < groupsJson.length(); i ++) {
                        groups[i] = new ItemGroup(groupsJson.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean hasContent() {
        return groups == null || groups.length > 0;
    }

    /**
     * Null when parseJson found no data object or no non-empty groups array, or when parseJson
     * never ran.
     */
    public ItemGroup[] getGroups() {
        return groups;
    }
}
