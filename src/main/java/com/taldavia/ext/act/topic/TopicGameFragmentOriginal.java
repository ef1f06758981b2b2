/*
 * Shows the games of one topic in a horizontal list over a background image taken from the topic's
 * logo. onCreateView finds the views. onActivityCreated picks the topic id (the "topic_id" extra,
 * else the data URI host), then builds the adapter and starts loader 0. The TopicGameLoader behind
 * that loader gets the empty-state view as its state listener. onLoadFinished replaces the
 * adapter's items with the loaded games, and nothing is loaded when no id is found.
 */
package com.taldavia.ext.act.topic;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritro.library.widget.AsyncListAdapter;
import com.welritro.library.widget.ImageGroup;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.ViewEmptyHolder;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.tracer.FragmentTracer;
import com.taldavia.ext.utils.ImageGroupRecycler;
import com.taldavia.ext.widget.HorizentalListView;
import com.taldavia.ext.widget.TopicItemOrigianl;
import com.ry.gamecenter.tv.R;

public class TopicGameFragmentOriginal extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult> {
	
	private HorizentalListView horizontalList;
	
	private ImageGroup background;
	
	private String topicId;
	
	private ViewEmptyHolder emptyHolder;
	
	private TopicOriginalAdapter topicAdapter;
	
	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}
	
	@Override
	public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		return new TopicGameLoader(getActivity(), emptyHolder, topicId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.topic_layout_original, null);
		emptyHolder = (ViewEmptyHolder) v.findViewById(R.id.view_empty_original);
		horizontalList = (HorizentalListView) v.findViewById(R.id.topic_listview_original);
		background = (ImageGroup) v.findViewById(R.id.topic_background_original);
		return v;
	}
	
	@Override
	public void onLoaderReset(Loader<LoadResult> loader) {}

	@Override
	public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {
		TopicGameResult result = (TopicGameResult) data;
		// Results with a null or empty game array, such as failures or a page past the end, keep
		// the current list and background.
		if (result.hasContent()) {
			GameHolder[] holders = result.getHolders();
			// Items are cleared before adding, so a new result replaces the list rather than
			// extending it.
			topicAdapter.clear();
			topicAdapter.addItems(holders);
			// The logo URL is null when the loader found no topic info.
			ImageGroup.ImageInfo info = new ImageGroup.ImageInfo("", result.getLogo());
			background.loadImage(info, null, R.drawable.translate_background);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		topicId = getActivity().getIntent().getStringExtra("topic_id");
		if (TextUtils.isEmpty(topicId)) {
			Uri uri = getActivity().getIntent().getData();
			if (uri != null) {
				topicId = uri.getHost();
			}
		}
		
		if (!TextUtils.isEmpty(topicId)) {
			topicAdapter = new TopicOriginalAdapter(getActivity());
			horizontalList.setAdapter(topicAdapter);
			getLoaderManager().initLoader(0, null, this);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The drawing cache is turned off and the field cleared before the base class tears down
		// the view.
		background.setDrawingCacheEnabled(false);
		background = null;
		super.onDestroyView();
	}
	
	class TopicOriginalAdapter extends AsyncListAdapter<GameHolder> {
		
		public TopicOriginalAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View createView(Context context, ViewGroup parent) {
			return new TopicItemOrigianl(TopicGameFragmentOriginal.this.getActivity());
		}
		
		@Override
		public void bindView(View view, int position, GameHolder item, int selection) {
			((TopicItemOrigianl) view).bindGame(item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any position outside 0 to the item count minus one throws.
			if (position < 0 || position >= items.size()) {
				throw new ArrayIndexOutOfBoundsException();
			}
			GameHolder item = items.get(position);
			View view;
			if (convertView == null) {
				view = createView(context, parent);
			} else {
				view = convertView;
				// A recycled row's images are released before rebinding, except when the row is
				// reused for position 0.
				if (position != 0) {
					ImageGroupRecycler.recycleImages(((TopicItemOrigianl) convertView).getmImage());
				}
			}
			// bindView receives the position twice, as position and as selection.
			bindView(view, position, item, position);
			return view;
		}
		
	}
	
}
