/*
 * Shows a game's detail page. onActivityCreated resolves a subId from the "sub_id" extra or the
 * data URI host, then starts loader 0, a GameDetailLoader, and a local broadcast receiver. When
 * the load has content, bindGame fills the icon, title, subtitle, disk usage and download
 * progress. It then picks one of two layouts by whether LocalGameManager knows the game: a tab
 * pager with version and screenshot pages if it does not, or a button group with version and
 * upgrade notes if it does. The receiver re-runs bindGame whenever local apps change, so the page
 * switches layouts after an install, and onDestroy unregisters it.
 */
package com.taldavia.ext.act.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.library.widget.ImageGroup;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.ViewEmptyHolder;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.model.LocalGameManager;
import com.taldavia.ext.tracer.EventTracer;
import com.taldavia.ext.tracer.FragmentTracer;
import com.taldavia.ext.utils.ByteFormatter;
import com.taldavia.ext.widget.DetailButtonGroup;
import com.taldavia.ext.widget.DetailTabIndicator;
import com.taldavia.ext.widget.DownloadProgress;

import unnamed.NetworkUtils;

public class DetailFragment extends BaseFragment implements
		android.support.v4.app.LoaderManager.LoaderCallbacks<LoadResult> {
	/**
	 * Passed to GameDetailLoader in onCreateLoader; it is not otherwise used here.
	 */
	private ViewEmptyHolder emptyHolder;
	private ViewPager viewPager;
	private ImageGroup iconImage;
	private TextView gameTitle;
	private TextView gameSubtitle;
	private TextView diskUsage;
	private DetailTabIndicator tabIndicator;
	private DownloadProgress downloadProgress;
	private RelativeLayout notInstalledLayout;
	private RelativeLayout installedLayout;
	private DetailButtonGroup buttonGroup;
	private TextView currentVersion, descriptionText;
	private String subId;
	private TabPagerAdapter tabAdapter;
	/**
	 * Null until onLoadFinished delivers content. The back-key handler and the receiver both do
	 * nothing while it is null.
	 */
	private GameHolder game;
	/**
	 * Created only when a subId was found, so it may stay null.
	 */
	private LocalAppChangeReceiver localAppReceiver;

	/**
	 * Free storage is formatted with the same ByteFormatter as the game size, so both figures in
	 * the disk-usage line read alike.
	 */
	private String getFreeSpaceText() {
		return ByteFormatter.formatByteSize(getResources(), NetworkUtils.getAvailableStorageBytes());
	}

	/**
	 * Runs on every load and on every local-app broadcast. In the not-installed branch, each run
	 * builds new page fragments and a new adapter.
	 */
	private void bindGame(GameHolder holder) {
		iconImage.loadImage(new ImageGroup.ImageInfo("dirail_little_icon",
				holder.getTvPreview()), null,
				com.ry.gamecenter.tv.R.drawable.detail_place_holder);
		gameTitle.setText(holder.getName());
		gameSubtitle.setText(getString(
				com.ry.gamecenter.tv.R.string.detail_game_subtitle, new Object[] {
						holder.getCategory(), holder.getCp() }));
		// Html.fromHtml lets the resource string carry markup. Its two arguments are the game's
		// size followed by the free space on the device.
		diskUsage.setText(Html.fromHtml(getString(
				com.ry.gamecenter.tv.R.string.detail_game_diskuseage, new Object[] {
						ByteFormatter.formatByteSize(getResources(), holder.getSize()),
						getFreeSpaceText() })));
		downloadProgress.bindGame(holder);
		// Not installed: show the tab pages; installed: show version and upgrade notes
		if (LocalGameManager.getInstance().getGame(holder.getSubId()) == null) {
			installedLayout.setVisibility(View.INVISIBLE);
			notInstalledLayout.setVisibility(View.VISIBLE);
			tabIndicator.bindGame(holder);
			// Both pages must implement GameHolderListener, because TabPagerAdapter.setGame casts
			// each of them.
			Fragment pages[] = {
					new VersionPageFragment(),
					new ScreenShotPageFragment()

			};
			tabAdapter = new TabPagerAdapter(getFragmentManager(), pages);
			tabAdapter.setGame(holder);
			// A limit of 2 covers both pages, so neither is destroyed while the user switches
			// tabs.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(tabAdapter);
			tabIndicator.setViewPager(viewPager);
		} else {
			notInstalledLayout.setVisibility(View.INVISIBLE);
			installedLayout.setVisibility(View.VISIBLE);
			buttonGroup.bindGame(holder);
			currentVersion.setText(getString(
					com.ry.gamecenter.tv.R.string.detail_current_version,
					new Object[] { holder.getVersionName() }));
			descriptionText.setText(getString(
					com.ry.gamecenter.tv.R.string.detail_last_upgrade,
					new Object[] { holder.getProductDesc() }));
		}
	}

	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}

	@Override
	public android.support.v4.content.Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		// The id and args are ignored. The loader uses the subId field, which onActivityCreated
		// sets before it calls initLoader.
		return new GameDetailLoader(getActivity(), emptyHolder, subId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				com.ry.gamecenter.tv.R.layout.detail_layout, null);
		emptyHolder = (ViewEmptyHolder) view
				.findViewById(com.ry.gamecenter.tv.R.id.view_empty);
		viewPager = (ViewPager) view.findViewById(com.ry.gamecenter.tv.R.id.detail_pager);
		iconImage = (ImageGroup) view.findViewById(com.ry.gamecenter.tv.R.id.icon_image);
		gameTitle = (TextView) view.findViewById(com.ry.gamecenter.tv.R.id.detail_game_title);
		gameSubtitle = (TextView) view
				.findViewById(com.ry.gamecenter.tv.R.id.detail_game_subtitle);
		diskUsage = (TextView) view.findViewById(com.ry.gamecenter.tv.R.id.detail_disk_use);
		tabIndicator = (DetailTabIndicator) view
				.findViewById(com.ry.gamecenter.tv.R.id.tab_indicator);
		downloadProgress = (DownloadProgress) view
				.findViewById(com.ry.gamecenter.tv.R.id.download_progress);
		notInstalledLayout = (RelativeLayout) view
				.findViewById(com.ry.gamecenter.tv.R.id.detail_app_not_install);
		installedLayout = (RelativeLayout) view.findViewById(com.ry.gamecenter.tv.R.id.detail_app_installed);
		buttonGroup = (DetailButtonGroup) view.findViewById(com.ry.gamecenter.tv.R.id.detail_button_group);
		currentVersion = (TextView) view.findViewById(com.ry.gamecenter.tv.R.id.current_version);
		descriptionText = (TextView) view
				.findViewById(com.ry.gamecenter.tv.R.id.detail_description);
		return view;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<LoadResult> loader) {
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<LoadResult> loader,
			LoadResult data) {
		// Results without content are skipped, so the page stays unbound. The cast assumes the
		// loader only delivers GameDetailResult.
		if (data.hasContent()) {
			GameDetailResult result = (GameDetailResult) data;
			game = result.getGameHolder();
			getActivity().setTitle(result.getGameHolder().getName());
			bindGame(game);
		}
	}

	/**
	 * Logs only once a game has loaded, and prefers the "page" extra over the data string. It
	 * always returns false, so the key is never reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && game != null) {
			String dataString = getActivity().getIntent().getDataString();
			String page = getActivity().getIntent().getStringExtra("page");
			if (page == null) {
				EventTracer.trackEventDetail(getActivity(),
						"closeDetailGame_scence", game.getName(), dataString,
						game.getSubId(), "");
			} else {
				EventTracer.trackEventDetail(getActivity(),
						"closeDetailGame_scence", game.getName(), page,
						game.getSubId(), "");
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// subId must be resolved here, before initLoader, because onCreateLoader reads it.
		subId = getActivity().getIntent().getStringExtra("sub_id");
		// Without an explicit id, take it from the host of the intent's data URI
		if (TextUtils.isEmpty(subId)) {
			Uri intentData = getActivity().getIntent().getData();
			if (intentData != null) {
				subId = intentData.getHost();
			}
		}
		// With no id, no loader or receiver is started.
		if (!TextUtils.isEmpty(subId)) {
			getLoaderManager().initLoader(0, null, this);
			localAppReceiver = new LocalAppChangeReceiver();
			localAppReceiver.register();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is absent when no subId was found, hence the null check.
		if (localAppReceiver != null) {
			localAppReceiver.unregister();
		}
		iconImage = null;
	}

	/**
	 * Serves a fixed array of page fragments, so each position maps directly to an array index and
	 * the count never changes. Page titles are empty strings.
	 */
	class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		Fragment pages[];

		public TabPagerAdapter(android.support.v4.app.FragmentManager fm, Fragment pages[]) {
			super(fm);
			this.pages = pages;
		}

		@Override
		public Fragment getItem(int position) {
			return pages[position];
		}

		/**
		 * Hands the same GameHolder to every page. A page that does not implement
		 * GameHolderListener throws a ClassCastException here.
		 */
		public void setGame(GameHolder game) {
			for (Fragment f : pages) {
				((GameHolderListener) f).setGameHolder(game);
			}
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

	/**
	 * Listens for the "com.taldavia.ext.localapp.change" local broadcast so the page can follow
	 * installs and removals.
	 */
	class LocalAppChangeReceiver extends BroadcastReceiver {
		public void register() {
			// Unregistering first keeps a repeated register call from leaving a second
			// registration. unregister swallows the exception raised when nothing is registered.
			unregister();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					this,
					new IntentFilter(
							"com.taldavia.ext.localapp.change"));
		}

		public void unregister() {
			try {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
			} catch (Exception e) {
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving before the game loads are ignored. If the game is now known
			// locally, an install event is logged, named by whether a "page" extra exists.
			// bindGame then runs in every case, so the layout follows the new install state.
			if (game != null) {
				if (LocalGameManager.getInstance().getGame(game.getSubId()) != null) {
					String dataString = getActivity().getIntent().getDataString();
					String page = getActivity().getIntent()
							.getStringExtra("page");
					if (page == null) {
						EventTracer.trackEventDetail(getActivity(),
								"finishinsallcounts_detailgameunInstall",
								game.getName(), dataString, game.getSubId(), "");
					} else {
						EventTracer.trackEventDetail(getActivity(),
								"installSuccCounts_TopicGame", game.getName(),
								page, game.getSubId(), "");
					}

				}
				bindGame(game);
			}
		}
	}

}
