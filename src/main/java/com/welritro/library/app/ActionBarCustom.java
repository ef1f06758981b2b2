/*
 * Custom action bar view that inflates a layout holding a title text and a back image. Clicking
 * the back image finishes the hosting activity, and bit flags hide either part.
 */
package com.welritro.library.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.AppResources.Ids;
import unnamed.AppResources.Layouts;

public class ActionBarCustom extends FrameLayout implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private RelativeLayout host;

	public ActionBarCustom(Context context) {
		super(context);
		initViews();
	}

	public ActionBarCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ActionBarCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), Layouts.actionbar_layout, this);

		// Each lookup expects the inflated layout to hold a view with that id and type; otherwise
		// the cast fails or the later calls throw on null.
		host = (RelativeLayout) findViewById(Ids.actionbar_host);
		titleView = (TextView) findViewById(Ids.actionbar_title);
		backButton = (ImageView) findViewById(Ids.actionbar_back_btn);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only clicks from the back image act. getContext() must be an Activity or the cast throws
		// ClassCastException.
		if (v == backButton) {
			((Activity) getContext()).finish();
		}
	}

	public void setActionMode(int actionMode) {

		// Each flag is tested on its own: bit 2 hides the title and bit 4 hides the back image, so
		// 6 hides both. Nothing here makes a hidden view visible again.
		if ((2 & actionMode) == 2) {
			titleView.setVisibility(View.GONE);
		}
		if ((4 & actionMode) == 4) {
			backButton.setVisibility(View.GONE);
		}
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

}
