/*
 * Holds a layout style number and the items shown in it, built either directly or from JSON whose
 * "items" array is parsed entry by entry into ItemData.
 */
package com.taldavia.ext.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGroup {

	private ItemData[] items;
	private int style;

	public ItemGroup(int style, ItemData[] items) {
		this.style = style;
		this.items = items;
	}

	public ItemGroup(JSONObject object) throws JSONException {
		this.style = object.optInt("style");
		JSONArray array = object.optJSONArray("items");
		// Without a non-empty "items" array, items stays null; a malformed entry throws out of
		// this constructor.
		if (array != null && array.length() != 0) {
			ItemData[] itemArray = new ItemData[array.length()];
			for (int i = 0; i < array.length(); ++i) {
				itemArray[i] = new ItemData(array.getJSONObject(i));
			}
			this.items = itemArray;
		}
	}

	public int getLayoutType() {
		return this.style;
	}

	public ItemData[] getItems() {
		return this.items;
	}

}
