/*
 * Builds two views for each StatusBarItem: a wrap-content StatusIconView bound to the item, and a
 * VerticalIconView whose id is the item's order. They are returned interleaved, so three items
 * give six views, each pair in that order.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taldavia.ext.model.StatusBarItem;

import java.util.ArrayList;

public class StatusViewFactory {

	private Context context;

	public StatusViewFactory(Context context) {
		this.context = context;
	}

	public View[] buildViews(StatusBarItem[] items) {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < items.length; i++) {
			StatusIconView view = new StatusIconView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			view.bindItem(items[i]);
			views.add(view);
			VerticalIconView icon = new VerticalIconView(context);
			// Two items with the same order yield two views sharing one id.
			icon.setId(items[i].getOrder());
			icon.setStatusBarItem(items[i]);
			views.add(icon);
		}

		return views.toArray(new View[0]);
	}
}
