/*
 * List adapter whose items live in a lazily created ArrayList. addItems appends at once on the
 * main thread; from any other thread it posts the array to a Handler, which appends on the thread
 * that created the adapter. Each change calls notifyDataSetChanged, or notifyDataSetInvalidated
 * for a null array. Subclasses inflate rows in createView, which runs only when there is no
 * convertView to reuse, and fill them in bindView.
 */
package com.welritro.library.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import unnamed.NetworkUtils;

public abstract class AsyncListAdapter<T> extends BaseAdapter {
	protected ArrayList<T> items;
	protected Context context;

	public AsyncListAdapter(Context context) {
		this.context = context;
	}

	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Message code 10000 appends the array in obj and 10001 replaces the list with it.
			if (msg.what == 10000) {
				T[] data = (T[]) msg.obj;
				appendItems(data);
			} else if (msg.what == 10001) {
				T[] datas = (T[]) msg.obj;
				replaceItems(datas);
			}
		}

	};

	/**
	 * A non-null array replaces the contents, starting from an empty list of capacity 20. A null
	 * array empties the list and invalidates the view.
	 */
	private void replaceItems(T[] datas) {
		if (datas != null) {
			if (items == null) {
				items = new ArrayList<T>(20);
			} else {
				items.clear();
			}
			for (T data : datas) {
				items.add(data);
			}
			notifyDataSetChanged();
		} else {
			if (items != null) {
				items.clear();
			}
			notifyDataSetInvalidated();
		}
	}

	/**
	 * A null array adds nothing but still invalidates; an empty array leaves the items as they are
	 * and notifies a change.
	 */
	private void appendItems(T[] datas) {
		if (datas != null) {
			if (items == null) {
				items = new ArrayList<T>(20);
			}
			for (T data : datas) {
				items.add(data);
			}
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	public void clear() {
		if (items != null) {
			items.clear();
			this.notifyDataSetChanged();
		}
	}

	public void addItems(T[] datas) {
		if (NetworkUtils.isOnMainThread(context)) {
			appendItems(datas);
		} else {
			handler.sendMessage(handler.obtainMessage(10000, datas));
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift when items are inserted.
		return items != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < 0 || position >= items.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}

		T data = items.get(position);
		if (convertView == null) {
			convertView = createView(context, parent);
		}
		// The position is passed twice, once as the position and once as the alpha argument.
		bindView(convertView, position, data, position);
		return convertView;
	}

	public abstract View createView(Context context, ViewGroup parent);

	public abstract void bindView(View view, int position, final T data, int alpha);
}
