/*
 * Shows the installed games: the activity only hides the action bar and inflates the manage
 * layout, with no state or key handling of its own.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.View;

import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * Installed games list, hallmanage://.
 */
public class ManageActivity extends GameHallActivity {

	@Override
	public String initLayout() {
		return "manage";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		setContentView(R.layout.act_manage);
	}
}
