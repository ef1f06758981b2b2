/*
 * Shows a game's screenshots full size in a horizontal list, starting from the one the user
 * clicked. onActivityCreated reads the clicked index and URL array from the hosting
 * DetailDisplayScreenshootActivity, passes the index and both edge shade images to the list, and
 * sets an adapter over the URLs. The adapter turns each URL into a NewGameLargeScreenShootItem,
 * reusing recycled views. onCreateLoader returns null and the other loader callbacks are empty.
 */
package com.taldavia.ext.act.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welritro.library.widget.ImageGroup;
import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.act.DetailDisplayScreenshootActivity;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.widget.NewDetailDisplayScreenShootHorizentalListView;
import com.taldavia.ext.widget.NewGameLargeScreenShootItem;

public class NewDetailDisplayLargeScreenshootFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<LoadResult>{
	private NewDetailDisplayScreenShootHorizentalListView screenshootList;
	
	/**
	 * Both shade views are handed to the list in onActivityCreated.
	 */
	private ImageView leftShade;
	private ImageView rightShade;
	
	@Override
	public android.support.v4.content.Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				com.ry.gamecenter.tv.R.layout.detail_dispaly_screenshoot_fragment_layout, null);
		screenshootList = (NewDetailDisplayScreenShootHorizentalListView) view
				.findViewById(com.ry.gamecenter.tv.R.id.new_detail_display_screenshoot_listview);
		leftShade = (ImageView) view
				.findViewById(com.ry.gamecenter.tv.R.id.new_game_large_left_shade);
		rightShade = (ImageView) view
				.findViewById(com.ry.gamecenter.tv.R.id.new_game_large_right_shade);
		
		return view;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<LoadResult> loader) {
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<LoadResult> loader,
			LoadResult data) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so screenshootList already exists here. The
		// host must be a DetailDisplayScreenshootActivity for both casts.
		int indexOfFocusScreenshootInParent = 
				((DetailDisplayScreenshootActivity)getActivity()).getClickedIndex();
		String urls[] = ((DetailDisplayScreenshootActivity)getActivity()).getScreenshots();
		// The focus index is given to the list before its adapter is set.
		screenshootList.setIndexOfFocusSmallScreenshootInParent
				(indexOfFocusScreenshootInParent);
		screenshootList.setAdapter(
				new ScreenshootAdapter(urls));
		screenshootList.invalidate();
		screenshootList.setLeftShade(leftShade);
		screenshootList.setRightShade(rightShade);
		
	}

	/**
	 * Item count equals the URL array length, and each item id is its position.
	 */
	class ScreenshootAdapter extends BaseAdapter {
		private String urls[];

		ScreenshootAdapter(String urls[]) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object getItem(int position) {
			return urls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewGameLargeScreenShootItem item;
			// A recycled view is cast back to NewGameLargeScreenShootItem, which holds because
			// this adapter only creates that type.
			if (convertView == null) {
				item = new NewGameLargeScreenShootItem(getActivity());
			} else {
				item = (NewGameLargeScreenShootItem) convertView;
			}

			// The image is reloaded on every call, so a recycled item always shows this position's
			// URL rather than the one it held before.
			item.getmImage().loadImage(
					new ImageGroup.ImageInfo("ditail_sreenshoot_icon",
							urls[position]), null,
					com.ry.gamecenter.tv.R.drawable.detail_place_holder);
			return item;
		}
	}

	@Override
	public void trackPageView() {
		
	}
}
