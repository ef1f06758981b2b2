/*
 * Rebuilds a row of text labels from the game's three controller flags on each bind, and hides
 * both itself and an optional divider when no flag is set.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavia.ext.db.GameHolder;

/**
 * Row naming the controllers a game supports (joypad, motion controller, remote control). The
 * divider between fees and this row shows only when there is something to list.
 */
public class GamePeripheralView extends LinearLayout {
	/**
	 * Set from outside through the setter; while it is null only this row's visibility changes.
	 */
	private ImageView dividingLine;

	public GamePeripheralView(Context context) {
		super(context);
	}

	public GamePeripheralView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GamePeripheralView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindGame(GameHolder holder) {
		// Clears earlier labels so that binding another game does not add to them.
		removeAllViews();
		if (holder.isJoypad()) {
			addPeripheral("手柄");
		}
		if (holder.isMotionController()) {
			addPeripheral("体感");
		}
		if (holder.isRemoteControl()) {
			addPeripheral("遥控器");
		}
		// The child count equals the number of flags set, from zero to three.
		setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
		if (dividingLine != null) {
			dividingLine.setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void addPeripheral(String name) {
		TextView text = new TextView(getContext());
		text.setText(name);
		text.setPadding(0, 0, 20, 0);
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setGameFeesandperipheralDividingLine(ImageView dividingLine) {
		this.dividingLine = dividingLine;
	}
}
