/*
 * A row of open, upgrade and download buttons inflated from a layout and bound to one GameHolder.
 * bindGame gives the holder to the InstallButton, and when the locally installed game is flagged
 * for upgrade it relabels that button and shows the open button. Clicking open logs a tracking
 * event, launches the installed package and records it as played. Focus changes on the buttons
 * decide whether the screenshot strip's children can take focus, and D-pad left and right are
 * swallowed so focus can't move sideways out of the group.
 */
package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.db.PlayedHelper;
import com.taldavia.ext.model.LocalGameManager;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

public class NewDetailGameButtonGroup extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
	private TextView openButton;
	private TextView upgradeButton;
	private InstallButton downloadButton;
	/**
	 * Set by bindGame and read by onClick, so bindGame must run before the open button is clicked.
	 */
	private GameHolder gameHolder;
	/**
	 * Set from outside; while it is null, focus changes have no effect on the strip.
	 */
	private NewGameScreenShootLinearLayout screenShootLayout;

	public NewDetailGameButtonGroup(Context context) {
		super(context);
		init();
	}

	public NewDetailGameButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewDetailGameButtonGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setupViews();
	}

	private void setupViews() {
		// Attaches the layout directly into this view; the ids looked up below must exist in it
		// with these types.
		inflate(getContext(), R.layout.new_detail_game_button_group_layout, this);

		openButton = (TextView) findViewById(R.id.new_detail_game_open);
		upgradeButton = (TextView) findViewById(R.id.new_detail_game_upgrade);
		downloadButton = (InstallButton) findViewById(R.id.new_detail_game_download);
		openButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		openButton.setOnFocusChangeListener(this);
		upgradeButton.setOnFocusChangeListener(this);
		downloadButton.setOnFocusChangeListener(this);
		downloadButton.setOpenButton(openButton);
	}

	public void bindGame(GameHolder holder) {
		gameHolder = holder;
		downloadButton.bind(holder);
		// A null result means the game isn't installed locally, and the open button keeps the
		// visibility the layout gave it.
		LocalGame game = LocalGameManager.getInstance().getGame(holder.getSubId());
		if (game != null) {
			if (game.isUpgrade()) {
				downloadButton.setText(getResources().getString(R.string.detail_button_upgrade));
				openButton.setVisibility(VISIBLE);
			}
		}
		downloadButton.setVisibility(VISIBLE);
		// After binding, focus starts on the download button.
		downloadButton.requestFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Left and right are consumed here, so they never reach the buttons inside.
		if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public NewGameScreenShootLinearLayout getmGameScreenShootLinearLayout() {
		return screenShootLayout;
	}

	@Override
	public void onClick(View v) {
		// Only the open button is acted on here; clicks on the other two buttons do nothing in
		// this method.
		if (openButton.equals(v)) {
			LocalGame game = LocalGameManager.getInstance().getGame(gameHolder.getSubId());
			if (game != null) {
				// The host context must be an Activity. Any failure in this block skips the
				// launch and the played record.
				try {
					Intent launchIntent;
					PackageManager packageManager = getContext().getApplicationContext().getPackageManager();
					String dataString = ((Activity) getContext()).getIntent().getDataString();
					String page = ((Activity) getContext()).getIntent().getStringExtra("page");
					// The event name depends on whether the launching intent carried a "page"
					// extra: without one, the intent's data string is logged; with one, the page
					// is logged.
					if (page == null) {
						EventTracer.trackEventDetail(getContext(), "openCounts_detaligameInstall", gameHolder.getName(),
								dataString, gameHolder.getSubId(), "");
					} else {
						EventTracer.trackEventDetail(getContext(), "openGame_TopicGame", gameHolder.getName(), page,
								gameHolder.getSubId(), "");
					}
					launchIntent = packageManager.getLaunchIntentForPackage(game.getPkgName());
					getContext().getApplicationContext().startActivity(launchIntent);
					// Reached only if startActivity returns without throwing.
					PlayedHelper.recordPlayed(gameHolder.getSubId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Strip children are made unfocusable on every change except the upgrade or download
		// button losing focus. In that case they become focusable again and the strip's last
		// selected item takes focus, so moving off those buttons lands on the remembered
		// screenshot. For example, download gaining focus locks the strip, while download losing
		// it unlocks the strip and focuses the selected item.
		if(screenShootLayout != null) {
			if (!(v.equals(upgradeButton) || v.equals(downloadButton)) || hasFocus) {
				int j = screenShootLayout.getChildCount();
				for (int i = 0; i < j; i++) {
					screenShootLayout.getChildAt(i).setFocusableInTouchMode(false);
					screenShootLayout.getChildAt(i).setFocusable(false);
				}
				screenShootLayout.invalidate();
			} else {
				int j = screenShootLayout.getChildCount();
				for (int i = 0; i < j; i++) {
					screenShootLayout.getChildAt(i).setFocusableInTouchMode(true);
					screenShootLayout.getChildAt(i).setFocusable(true);
				}
				if (screenShootLayout.getmSelectedView() != null) screenShootLayout.getmSelectedView().requestFocus();
				screenShootLayout.invalidate();
			}
		}
	}

	public void setmGameScreenShootLinearLayout(NewGameScreenShootLinearLayout screenShootLayout) {
		this.screenShootLayout = screenShootLayout;
	}
}
