/*
 * Inflates the small-screenshot area, finds the screenshot strip and its two shade images, and
 * gives the shades to the strip so its focus listener can toggle them. Callers reach the strip
 * through getmScreenShotLL to add items.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ry.gamecenter.tv.R;

public class NewGameScreenShootSmallView extends RelativeLayout {
	private NewGameScreenShootLinearLayout screenShotLayout;

	private ImageView leftShade;
	private ImageView rightShade;

	public NewGameScreenShootSmallView(Context context) {
		super(context);
		init();
	}

	public NewGameScreenShootSmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewGameScreenShootSmallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflateViews();
	}

	private void inflateViews() {
		inflate(getContext(), R.layout.new_game_screen_shoot_small_view_layout, this);
		// The layout must contain a NewGameScreenShootLinearLayout with this id, or the cast
		// fails.
		screenShotLayout = (NewGameScreenShootLinearLayout) findViewById(R.id.new_detail_game_Screenshot_ll);
		leftShade = (ImageView) findViewById(R.id.new_detail_screen_shoot_small_left_shade);
		rightShade = (ImageView) findViewById(R.id.new_detail_screen_shoot_small_right_shade);
		// Done during construction, before any child can gain focus, because the strip's listener
		// uses the shades without checking for null.
		screenShotLayout.setLeftShade(leftShade);
		screenShotLayout.setRightShade(rightShade);
	}

	public NewGameScreenShootLinearLayout getmScreenShotLL() {
		return screenShotLayout;
	}
}
