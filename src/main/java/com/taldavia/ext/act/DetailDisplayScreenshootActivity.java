/*
 * Shows a game's screenshots full size: it hides the action bar, inflates the screenshot layout,
 * and gives out the screenshot strings and the clicked thumbnail's index from the intent.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.View;

import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * Large screenshots of a game, opened from a detail thumbnail.
 */
public class DetailDisplayScreenshootActivity extends GameHallActivity {

	@Override
	public String initLayout() {
		return "detailscreenshoot";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		setContentView(R.layout.act_detail_screenshoot);
	}

	public int getClickedIndex() {
		// Falls back to index 0, the first screenshot, when the extra is absent.
		return getIntent().getIntExtra("clicked_item_index_in_parent", 0);
	}

	public String[] getScreenshots() {
		return getIntent().getStringArrayExtra("screenshoots");
	}
}
