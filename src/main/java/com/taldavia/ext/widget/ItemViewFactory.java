/*
 * Turns one ItemGroup into the views that show it, binding the items in the group's items array to
 * freshly built views in array order. The layout type picks the arrangement. Type 0 yields one
 * view, whose class depends on the first item's type. Types 1 and 2 yield three views, and type 3
 * yields two. The only state is the Context handed to each new view.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.view.View;

import com.taldavia.ext.model.ItemData;
import com.taldavia.ext.model.ItemGroup;

import java.util.ArrayList;

public class ItemViewFactory {

	private Context context;

	public ItemViewFactory(Context context) {
		this.context = context;
	}

	/**
	 * Returns an empty array for a layout type outside 0–3, or for type 0 when the first item is
	 * neither standalone nor account. Types 1 and 2 read items 0–2 and type 3 reads items 0–1
	 * without checking the length, so the group must hold at least that many items.
	 */
	public View[] buildViews(ItemGroup group) {

		ArrayList<View> views = new ArrayList<View>();

		// 单list，否则为左右两块
		if (group.getLayoutType() == 0) {
			// 标准
			if (group.getItems()[0].getType() == ItemData.ItemType.standalone) {
				ItemStandAlone itemStandAlone = new ItemStandAlone(context);
				itemStandAlone.setShowMirror(true);
				itemStandAlone.bind(group.getItems()[0]);
				views.add(itemStandAlone);
			} else if (group.getItems()[0].getType() == ItemData.ItemType.account) {
				ItemAccount itemAccount = new ItemAccount(context);
				itemAccount.setShowMirror(true);
				itemAccount.bind(group.getItems()[0]);
				views.add(itemAccount);
			}
		} else {
			// 左一右二
			if (group.getLayoutType() == 1) {
				// The mirror is set only on the views that the layout comments place on the right:
				// both blocks here, the twin in type 2, and the second block in type 3.
				ItemTwin itemTwinL = new ItemTwin(context);
				itemTwinL.bind(group.getItems()[0]);
				views.add(itemTwinL);

				ItemBlock itemBlock1 = new ItemBlock(context);
				itemBlock1.setShowMirror(true);
				itemBlock1.bind(group.getItems()[1]);
				views.add(itemBlock1);

				ItemBlock itemBlock2 = new ItemBlock(context);
				itemBlock2.setShowMirror(true);
				itemBlock2.bind(group.getItems()[2]);
				views.add(itemBlock2);
			} else if (group.getLayoutType() == 2) {
				// 左二右一
				ItemBlock itemBlock1 = new ItemBlock(context);
				itemBlock1.bind(group.getItems()[0]);
				views.add(itemBlock1);

				ItemBlock itemBlock2 = new ItemBlock(context);
				itemBlock2.bind(group.getItems()[1]);
				views.add(itemBlock2);

				ItemTwin itemTwinR = new ItemTwin(context);
				itemTwinR.setShowMirror(true);
				itemTwinR.bind(group.getItems()[2]);
				views.add(itemTwinR);
			} else if (group.getLayoutType() == 3) {
				// 左右单
				ItemBlock itemBlock1 = new ItemBlock(context);
				itemBlock1.bind(group.getItems()[0]);
				views.add(itemBlock1);

				ItemBlock itemBlock2 = new ItemBlock(context);
				itemBlock2.setShowMirror(true);
				itemBlock2.bind(group.getItems()[1]);
				views.add(itemBlock2);
			}
		}

		return views.toArray(new View[0]);
	}
}
