/*
 * Rating bar fixed at five stars in half-star steps, set as an indicator and not focusable so
 * remote navigation skips it.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five-star score of a game, in half steps; display only.
 */
public class GameScoreView extends RatingBar {

	public GameScoreView(Context context) {
		super(context);
		init();
	}

	public GameScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setNumStars(5);
		// With half steps the rating rounds to the nearest half: 3.7 shows as 3.5 stars and 3.8 as
		// 4.
		setStepSize(0.5f);
		setIsIndicator(true);
		setFocusable(false);
	}

	public void setScore(float score) {
		setRating(score);
	}
}
