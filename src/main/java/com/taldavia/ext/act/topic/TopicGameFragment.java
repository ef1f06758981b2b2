/*
 * Shows the games of one topic in a TopicSelectView over a background image taken from the topic's
 * logo. onCreateView finds the views. onActivityCreated then picks the topic id (the "topic_id"
 * extra, else the data URI host), builds the adapter, wires the list to the background and frame,
 * and starts loader 0. onCreateLoader hands the id to a TopicGameLoader, and onLoadFinished puts
 * the loaded games into the adapter. The adapter and loader exist only when an id was found.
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
import android.widget.FrameLayout;

import com.welritro.library.widget.AsyncListAdapter;
import com.welritro.library.widget.ImageGroup;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.ViewEmptyHolder;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.tracer.FragmentTracer;
import com.taldavia.ext.utils.ImageGroupRecycler;
import com.taldavia.ext.widget.TopicItem;
import com.taldavia.ext.widget.TopicSelectView;
import com.ry.gamecenter.tv.R;

public class TopicGameFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult> {
	
	private TopicSelectView topicSelectView;
	
	private ImageGroup background;
	
	private String topicId;
	
	private ViewEmptyHolder emptyHolder;
	
	private TopicAdapter topicAdapter;
	
	private FrameLayout listFrame;
	
	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}
	
	@Override
	public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		// The empty-state view is passed as the loader's state listener. topicId must already be
		// set, which holds because initLoader runs only after it is read.
		return new TopicGameLoader(getActivity(), emptyHolder, topicId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.topic_layout, null);
		emptyHolder = (ViewEmptyHolder) v.findViewById(R.id.view_empty);
		topicSelectView = (TopicSelectView) v.findViewById(R.id.topic_listview);
		background = (ImageGroup) v.findViewById(R.id.topic_background);
		listFrame = (FrameLayout) v.findViewById(R.id.topic_listview_framelayout);
		return v;
	}
	
	@Override
	public void onLoaderReset(Loader<LoadResult> loader) {}

	@Override
	public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {
		TopicGameResult result = (TopicGameResult) data;
		// A result without games, such as a failed request or a page past the end, leaves the
		// current list and background untouched.
		if (result.hasContent()) {
			GameHolder[] holders = result.getHolders();
			// Clearing first makes the list show exactly this result's games instead of appending
			// them.
			topicAdapter.clear();
			topicAdapter.addItems(holders);
			ImageGroup.ImageInfo info = new ImageGroup.ImageInfo("topic_background", result.getLogo());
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
			topicAdapter = new TopicAdapter(getActivity());
			topicSelectView.setAdapter(topicAdapter);
			topicSelectView.setmBackground(background);
			topicSelectView.setMyParentLayout(listFrame);
			// A negative y offset shifts the frame's content down; with a dimension of 100 px,
			// scrollTo(0, -100) draws the list 100 px lower.
			listFrame.scrollTo(0, -getResources().getDimensionPixelOffset(R.dimen.topic_layout_scroll_height));
			getLoaderManager().initLoader(0, null, this);
		}
	}
	
	@Override
	public void onDestroyView() {
		background = null;
		super.onDestroyView();
	}
	
	class TopicAdapter extends AsyncListAdapter<GameHolder> {
		
		public TopicAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View createView(Context context, ViewGroup parent) {
			return new TopicItem(TopicGameFragment.this.getActivity());
		}
		
		@Override
		public void bindView(View view, int position, GameHolder item, int selection) {
			((TopicItem) view).bindGame(item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0 || position >= items.size()) {
				throw new ArrayIndexOutOfBoundsException();
			}
			GameHolder item = items.get(position);
			View view;
			if (convertView == null) {
				view = createView(context, parent);
			} else {
				view = convertView;
				// A reused row has its images recycled before it is rebound, except when it is
				// reused for position 0.
				if (position != 0) {
					ImageGroupRecycler.recycleImages(((TopicItem) convertView).getmImage());
				}
			}
			// The position doubles as the selection argument.
			bindView(view, position, item, position);
			return view;
		}
		
	}
	
}
