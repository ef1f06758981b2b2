/*
 * Shows the played games: it only hides the action bar and inflates the played layout, with no
 * state or key handling of its own.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.View;

import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * Played games list, hallplayed://.
 */
public class PlayedActivity extends GameHallActivity {

	@Override
	public String initLayout() {
		return "played";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		setContentView(R.layout.act_played);
	}
}
