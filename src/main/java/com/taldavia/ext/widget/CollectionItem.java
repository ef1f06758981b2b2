/*
 * Base tile that shows one game's preview image, name, install flag and download progress, and
 * decides what a click does. Construction runs initViews, which inflates the subclass layout,
 * caches the child views and creates a download observer. bindGame then points the observer at the
 * game's sub ID and fills the views, and each download change runs updateStatus again. Binding
 * null or detaching from the window unregisters the observer, and subclasses supply the layout and
 * the click tracking.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.download.DownloadInstaller;
import com.taldavia.ext.download.DownloadObserver;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.model.LocalGameManager;
import com.ry.gamecenter.tv.R;

import unnamed.NetworkUtils;

public abstract class CollectionItem extends FrameLayout implements View.OnClickListener, ViewBorderProvider{

	/**
	 * Shared by all instances and incremented once per construction, so each tile gets a distinct
	 * view ID starting one above the string's hash.
	 */
	protected static int itemIdSeed = "topic_item".hashCode();

	protected ImageGroup image;
	protected TextView tipText;
	protected FrameLayout frame;
	protected RingProgress progress;
	protected FrameLayout installBadge;
	protected ImageView statusIcon;
	protected DownloadStateObserver downloadObserver;
	protected GameHolder game;
	protected LinearLayout ratingContainer;
	protected RatingBar ratingBar;

	public CollectionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public CollectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CollectionItem(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Requires a bound game. An empty sub ID hides both indicators; otherwise the flag shows only
	 * for a local game, as upgrade or install, and the badge shows only while a download cache
	 * exists.
	 */
	private void updateStatus() {
		if (TextUtils.isEmpty(game.getSubId())) {
			statusIcon.setVisibility(View.INVISIBLE);
			installBadge.setVisibility(View.INVISIBLE);
		} else {
			LocalGame localGame = LocalGameManager.getInstance().getGame(game.getSubId());
			if (localGame != null) {
				if (localGame.isUpgrade()) {					
					statusIcon.setImageResource(R.drawable.upgrade_flag);
				} else {
					statusIcon.setImageResource(R.drawable.install_flag);
				}	
			}
			statusIcon.setVisibility(localGame==null ? View.INVISIBLE : View.VISIBLE);
			DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(
					game.getSubId());
			if (cache != null) {
				installBadge.setVisibility(View.VISIBLE);
				// Received over total as a rounded percentage: 512 of 2048 gives 0.25 times 100,
				// so 25.
				progress.setProgress(Math.round((cache.getRecv() * 1f / cache.getTotal()) * 100));
			} else {
				installBadge.setVisibility(View.INVISIBLE);
			}			
		}
	}

	public abstract void inflateLayout();

	public void bindGame(GameHolder game) {
		this.game = game;
		if (game == null) {
			// A null game only stops observing; the views keep their previous content.
			downloadObserver.unregister();
		} else {
			downloadObserver.watch(game.getSubId());
			image.loadImage(new ImageGroup.ImageInfo("topic_item", game.getTvPreview()), null,
					R.drawable.default_place_holder_topic_item2);
			tipText.setText(game.getName());
			updateStatus();
		}
	}
	
	protected void initViews() {
		// Runs inside the constructor before subclass field initializers, so inflateLayout must
		// not rely on them.
		itemIdSeed++;
		setId(itemIdSeed);
		setOnClickListener(this);
		// Together with the blocked descendant focusability below, this keeps the tile and its
		// children out of focus.
		setFocusable(false);
		setFocusableInTouchMode(false);
		inflateLayout();
		image = (ImageGroup) findViewById(R.id.item_image);
		tipText = (TextView) findViewById(R.id.item_tip_text);
		progress = (RingProgress) findViewById(R.id.item_progress);
		installBadge = (FrameLayout) findViewById(R.id.item_install);
		statusIcon = (ImageView) findViewById(R.id.item_status);
		frame = (FrameLayout) findViewById(R.id.item_frame);
		frame.setForeground(getResources().getDrawable(R.drawable.main_item_forgeground_selector));
		ratingContainer = (LinearLayout) findViewById(R.id.rating_container);
		ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		downloadObserver = new DownloadStateObserver(getContext());
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
	
	protected abstract void trackClick();
	
	@Override
	public View getViewBorder() {
		return image.getCurrentView();
	}
	
	public GameHolder getmGame() {
		return game;
	}

	public ImageGroup getmImage() {
		return image;
	}
	
	@Override
	public void onClick(View v) {
		// Assumes a game is bound, since the lookup uses its sub ID.
		DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(
				game.getSubId());
		// A finished download is installed directly when there is no network
		if (cache != null
				&& DownloadState.parse(cache.getSysStatus()) == DownloadState.FINISH
				&& (!NetworkUtils.isNetworkAvailable(getContext()))) {
			DownloadInstaller.getInstance().openApkFile(cache.getDownloadId());
		} else {
			// Every other case, including a finished download while online, goes to the subclass
			// tracking.
			trackClick();
		}
	}
	
	/**
	 * The observer is unregistered on detach and watches again when the item is bound again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (downloadObserver != null) {
			downloadObserver.unregister();
		}
	}
	
	class DownloadStateObserver extends DownloadObserver {

		public DownloadStateObserver(Context context) {
			super(context);
		}

		@Override
		public void onDownloadChanged() {
			// Refreshes the flag, badge and progress for the currently bound game.
			updateStatus();
		}

	}
}
