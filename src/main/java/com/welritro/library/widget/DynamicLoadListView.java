/*
 * List container that wraps a ListView and a ViewEmptyHolder inflated from one layout. It asks a
 * Reloadable for more data when the user stops scrolling at the end of the list. The inner
 * ScrollListener recomputes on every scroll whether the last item is visible and copies the scroll
 * position into the outer fields. When scrolling goes idle at the bottom it runs a callback that
 * calls reload on the registered listener, if one is set. listAt is only stored and returned.
 */
package com.welritro.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import unnamed.AppResources.Ids;
import unnamed.AppResources.Layouts;

public class DynamicLoadListView extends FrameLayout {

	protected ListView listView;
	// Scroll position as last reported by the list.
	protected int firstVisibleItem;
	protected int visibleItemCount;
	protected int totalItemCount;
	private ViewEmptyHolder loadingHolder;
	private String listAt;
	private Reloadable loadListener;

	public DynamicLoadListView(Context context) {
		super(context);
		initView();
	}

	public DynamicLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View contentView = inflate(getContext(), Layouts.dynamic_list_view, this);
		listView = (ListView) contentView.findViewById(Ids.listview);
		loadingHolder = (ViewEmptyHolder) contentView.findViewById(Ids.loading);
		// GONE, not INVISIBLE, so the holder takes no space until it is shown through the object
		// getNotifiable returns.
		loadingHolder.setVisibility(View.GONE);
		// scrollListener is a field initializer, so it is already set when the constructor body
		// reaches this line, even though it is declared below.
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * The Runnable reads loadListener each time it runs, so a listener registered after
	 * construction is still called; with none set, nothing happens.
	 */
	private AbsListView.OnScrollListener scrollListener = new ScrollListener(new Runnable() {

		@Override
		public void run() {

			if (loadListener != null) {
				loadListener.reload();
			}
		}
	});

	public String getListAt() {
		return listAt;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Hands out the loading holder under the LoadStateListener type so loaders can report their
	 * state to it.
	 */
	public LoadStateListener getNotifiable() {
		return loadingHolder;
	}

	public void setAdapter(AsyncListAdapter<? extends Object> adapter) {
		this.listView.setAdapter(adapter);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listView.setOnItemClickListener(listener);
	}

	public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listView.setOnItemSelectedListener(listener);
	}

	public void setListAt(String listAt) {
		this.listAt = listAt;
	}

	public void setNeedLoadLister(Reloadable loadListener) {
		this.loadListener = loadListener;
	}

	public void setNotifiableCustomView(ViewEmptyHolder.AbsCustomView customView) {
		this.loadingHolder.setEmptyCustomView(customView);
	}

	public class ScrollListener implements AbsListView.OnScrollListener {

		private Runnable callback;
		private boolean atBottom;

		public ScrollListener(Runnable callback) {
			this.callback = callback;
			atBottom = false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: 20 items, first visible at 15 and 5 visible gives 20 == 15 + 5, so atBottom
			// is true. An empty list also gives 0 == 0 + 0 and counts as the bottom.
			atBottom = totalItemCount == firstVisibleItem + visibleItemCount;
			DynamicLoadListView.this.firstVisibleItem = firstVisibleItem;
			DynamicLoadListView.this.visibleItemCount = visibleItemCount;
			DynamicLoadListView.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The callback fires on every transition to idle while at the bottom, so repeated
			// small scrolls at the end call reload each time.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
				if (callback != null) {
					callback.run();
				}
			}
		}
	};
}
