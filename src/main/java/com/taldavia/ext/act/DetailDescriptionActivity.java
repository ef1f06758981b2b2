/*
 * Shows a game's full description: the activity hides the hall action bar, inflates a layout that
 * holds a DetailDescriptionFragment, exposes the intent extras through getExtras, and offers each
 * key press to that fragment before the default handling.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.taldavia.ext.act.detail.DetailDescriptionFragment;
import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * Full description of a game, opened from the detail page with the game's facts as extras.
 */
public class DetailDescriptionActivity extends GameHallActivity {

	private DetailDescriptionFragment descriptionFragment;

	@Override
	public String initLayout() {
		return "detaildescription";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		setContentView(R.layout.act_detail_description);
		descriptionFragment = (DetailDescriptionFragment) getSupportFragmentManager().findFragmentById(R.id.act_detail_description_fragment);
	}

	public Bundle getExtras() {
		return getIntent().getExtras();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the fragment reports a key as handled, the press stops here and the default
		// handling never sees it.
		return descriptionFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
