/*
 * A text button that swallows left and right D-pad keys and, through its own focus listener,
 * toggles focusability of every child of a linked NewGameScreenShootLinearLayout. While it holds
 * focus those children cannot take focus; when it loses focus they become focusable again and the
 * layout's selected view, if any, gets focus. Nothing changes until the layout is linked with
 * setmGameScreenShootLinearLayout.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class DescriptionButton extends TextView implements View.OnFocusChangeListener {

	private NewGameScreenShootLinearLayout gameScreenShoot;

	public DescriptionButton(Context context) {
		super(context);
		init();
	}

	public DescriptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DescriptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnFocusChangeListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Both key-down and key-up of left and right are consumed, so those keys never move focus
		// away from this button.
		if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode
				|| KeyEvent.KEYCODE_DPAD_RIGHT == keyCode
				) {
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (gameScreenShoot != null) {			
			if (v.equals(this)) {
				if (!hasFocus) {
					int count = gameScreenShoot.getChildCount();
					for (int i = 0; i < count; i++) {
						gameScreenShoot.getChildAt(i).setFocusableInTouchMode(true);
						gameScreenShoot.getChildAt(i).setFocusable(true);
					}
					if (gameScreenShoot.getmSelectedView() != null) gameScreenShoot.getmSelectedView().requestFocus();
					gameScreenShoot.invalidate();					
				} else {
					int count = gameScreenShoot.getChildCount();
					for (int i = 0; i < count; i++) {
						gameScreenShoot.getChildAt(i).setFocusableInTouchMode(false);
						gameScreenShoot.getChildAt(i).setFocusable(false);
					}
					gameScreenShoot.invalidate();
				}
				
			}
		}
	}

	public void setmGameScreenShootLinearLayout(
			NewGameScreenShootLinearLayout screenShootLayout) {
		this.gameScreenShoot = screenShootLayout;
	}

	
}
