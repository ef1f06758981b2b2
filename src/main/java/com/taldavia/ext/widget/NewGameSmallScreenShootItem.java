/*
 * A small clickable screenshot tile in the screenshot strip. Like the large tile, it takes a new
 * id from its own static counter, inflates its layout, and acts as the view factory for its
 * ImageGroup, and it also gives its frame a foreground selector drawable. A click logs a tracking
 * event, finds this tile's position among its parent's children, and opens
 * DetailDisplayScreenshootActivity with that index and the whole screenshot array. bindGame and
 * setScreenshoots must be called before a click, since onClick reads both.
 */
package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.act.DetailDisplayScreenshootActivity;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

public class NewGameSmallScreenShootItem extends FrameLayout implements View.OnClickListener, ViewSwitcher.ViewFactory,
		ViewBorderProvider {

	/**
	 * A separate counter from the large tile's, increased before each setId so every small tile
	 * gets a different value.
	 */
	private static int idSeed = "NewGameSmallScreenShootItem".hashCode();

	private ImageGroup imageGroup;
	protected FrameLayout frame;
	private String[] screenshoots;
	private GameHolder gameHolder;

	public NewGameSmallScreenShootItem(Context context) {
		super(context);
		init();
	}

	public NewGameSmallScreenShootItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewGameSmallScreenShootItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		idSeed++;
		setId(idSeed);

		setOnClickListener(this);

		inflate(getContext(), R.layout.new_game_small_screen_shoot_item, this);

		imageGroup = (ImageGroup) findViewById(R.id.new_game_small_screen_shoot_item_image);
		imageGroup.setFactory(this);
		frame = (FrameLayout) findViewById(R.id.new_game_small_screen_shoot_item_frame);
		// The selector foreground is drawn over the frame and follows its state.
		frame.setForeground(getResources().getDrawable(R.drawable.main_item_forgeground_selector));
	}

	public void bindGame(GameHolder holder) {
		gameHolder = holder;
	}

	@Override
	public View getViewBorder() {
		return imageGroup;
	}

	public ImageGroup getmImage() {
		return imageGroup;
	}

	@Override
	public View makeView() {
		ImageView iView = new ImageView(getContext());
		iView.setScaleType(ImageView.ScaleType.FIT_XY);
		iView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return iView;
	}

	@Override
	public void onClick(View v) {
		// The context must be an Activity whose launching intent has extras, since getExtras() is
		// used without a check; the same page rule as the open button picks the event name.
		String dataString = ((Activity) getContext()).getIntent().getDataString();
		String page = ((Activity) getContext()).getIntent().getExtras().getString("page");
		if (page == null) {
			EventTracer.trackEventDetail(getContext(), "screenShotcounts_detailgameUninstall", gameHolder.getName(),
					dataString, gameHolder.getSubId(), "");
		} else {
			EventTracer.trackEventDetail(getContext(), "screenshotCounts_TopicGame", gameHolder.getName(), page,
					gameHolder.getSubId(), "");
		}
		// v is this tile, since the click listener is registered on itself; for the third tile in
		// the strip the index is 2, and it stays 0 if no match is found.
		int clickedItemIndexAsChildInParent = 0;
		// The parent must be a NewGameScreenShootLinearLayout, or the cast fails.
		NewGameScreenShootLinearLayout parent = (NewGameScreenShootLinearLayout) this.getParent();
		int j = parent.getChildCount();
		for (int i = 0; i < j; i++) {
			if (v == parent.getChildAt(i)) {
				clickedItemIndexAsChildInParent = i;
				break;
			}
		}

		Intent intent = new Intent(getContext(), DetailDisplayScreenshootActivity.class);
		intent.putExtra("clicked_item_index_in_parent", clickedItemIndexAsChildInParent);
		// The array is passed as set by setScreenshoots, and is null if that setter was never
		// called.
		intent.putExtra("screenshoots", screenshoots);
		getContext().startActivity(intent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setScreenshoots(String[] screenshoots) {
		this.screenshoots = screenshoots;
	}

}
