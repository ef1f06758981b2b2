/*
 * A focusable, mirrored tile for one game that shows its preview, name, an install or upgrade flag
 * and a download progress ring. bindGame stores the game, points the download observer at its
 * subId and fills the views. updateStatus reads LocalGameManager and DownloadTaskManager, and it
 * runs again whenever ItemObserver reports a download change. A click opens a finished download's
 * APK when there is no network; otherwise it opens the game's detail page.
 */
package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

import unnamed.NetworkUtils;

public class TopicItemOrigianl extends MirrorLayout implements
		View.OnClickListener, ViewBorderProvider {

	/**
	 * Shared by all instances and incremented in init, so each new item gets an id one above the
	 * previous one, starting one past the string's hash.
	 */
	private static int viewIdCounter = "topic_item".hashCode();

	private ImageGroup image;
	private TextView tipText;
	private RingProgress progressRing;
	private FrameLayout installLayout;
	private ImageView statusIcon;
	private FrameLayout frameLayout;

	private ItemObserver observer;
	private GameHolder game;

	public TopicItemOrigianl(Context context) {
		super(context);
		init();
	}

	public TopicItemOrigianl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TopicItemOrigianl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		viewIdCounter++;
		setId(viewIdCounter);
		setOnClickListener(this);
		setShowMirror(true);

		// 55.55 dp converted to pixels for the current display density.
		setMirrorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				55.55f, getResources().getDisplayMetrics()));

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Must come before the findViewById calls below, which look inside the inflated layout.
		inflate(getContext(), R.layout.topic_item_origianl, this);

		image = (ImageGroup) findViewById(R.id.item_image_original);
		tipText = (TextView) findViewById(R.id.item_tip_text_original);
		progressRing = (RingProgress) findViewById(R.id.item_progress_original);
		installLayout = (FrameLayout) findViewById(R.id.item_install_original);
		statusIcon = (ImageView) findViewById(R.id.item_status_original);
		frameLayout = (FrameLayout) findViewById(R.id.item_frame_original);
		frameLayout.setForeground(getResources().getDrawable(R.drawable.main_item_forgeground_selector));

		observer = new ItemObserver(getContext());
	}

	/**
	 * Reads game without a null check, so it may run only while a game is bound; bindGame calls it
	 * only for a non-null game and unregisters the observer when given null.
	 */
	private void updateStatus() {
		// Without a subId neither local nor download state can be looked up, so both indicators
		// are hidden.
		if (TextUtils.isEmpty(game.getSubId())) {
			statusIcon.setVisibility(View.INVISIBLE);
			installLayout.setVisibility(View.INVISIBLE);
		} else {
			LocalGame localGame = LocalGameManager.getInstance()
					.getGame(game.getSubId());
			// An installed game shows the upgrade flag when it is marked for upgrade and the
			// install flag otherwise; with no local entry the icon is hidden below.
			if (localGame != null) {
				if (localGame.isUpgrade()) {
					statusIcon.setImageResource(R.drawable.upgrade_flag);
				} else {
					statusIcon.setImageResource(R.drawable.install_flag);
				}
			}
			statusIcon.setVisibility(localGame == null ? View.INVISIBLE
					: View.VISIBLE);

			DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(
					game.getSubId());
			if (cache != null) {
				installLayout.setVisibility(View.VISIBLE);
				// Percent done: recv 512 of total 2048 gives round(0.25 * 100) = 25.
				progressRing.setProgress(Math.round(cache.getRecv() * 1.0f
						/ cache.getTotal() * 100.f));
			} else {
				installLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * 绑定游戏数据
	 * @param game
	 */
	public void bindGame(GameHolder game) {
		this.game = game;
		if (game == null) {
			// A null game only stops observing; the views keep showing the previous game.
			observer.unregister();
		} else {
			observer.watch(game.getSubId());
			// default_place_holder is passed as the placeholder drawable for the preview.
			ImageGroup.ImageInfo imageInfo = new ImageGroup.ImageInfo("", game.getTvPreview());
			image.loadImage(imageInfo, null, R.drawable.default_place_holder);
			tipText.setText(game.getName());
			updateStatus();
		}
	}

	@Override
	public View getViewBorder() {
		return image;
	}

	public ImageGroup getmImage() {
		return image;
	}

	/**
	 * Each download change re-reads the status for the currently bound game.
	 */
	class ItemObserver extends DownloadObserver {

		public ItemObserver(Context context) {
			super(context);
		}

		@Override
		public void onDownloadChanged() {
			updateStatus();
		}

	}
    /**
     * 点击item后事件
     */
	@Override
	public void onClick(View v) {
		// An item bound to no game has nothing to open.
		if (game == null) {
			return;
		}
		// The APK is opened only for a finished download with no network; with a network, or with
		// an unfinished or absent download, the detail page opens instead.
		DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(
				game.getSubId());
		// check install state
		if (cache != null
				&& DownloadState.parse(cache.getSysStatus()) == DownloadState.FINISH
				&& !NetworkUtils.isNetworkAvailable(getContext())) {
			DownloadInstaller.getInstance().openApkFile(cache.getDownloadId());
		} else {
			//进入详情页面
			try {

				// Any exception, including a context that is not an Activity, is caught and
				// printed, and the click then has no effect.
				EventTracer.trackEventDetail(getContext(),
						"detailGameCounts_TopicGame",
						game.getName(),
						((Activity) getContext()).getIntent().getDataString(),
						game.getSubId(), "");

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("hallgame://" + game.getSubId()));
				intent.putExtra("page",
						((Activity) getContext()).getIntent().getDataString());
				getContext().startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The observer is unregistered on detach, so a detached item gets no download callbacks
		// until it is bound again.
		observer.unregister();
		super.onDetachedFromWindow();
	}

}
