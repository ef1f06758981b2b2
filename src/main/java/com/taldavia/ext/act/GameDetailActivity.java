/*
 * Hosts a game's detail page: it makes sure the intent carries an extras bundle, hides the action
 * bar, inflates the detail layout and gives its NewDetailFragment the first look at each key
 * press.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.taldavia.ext.act.detail.NewDetailFragment;
import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * Game detail page, hallgame://&lt;subId&gt;.
 */
public class GameDetailActivity extends GameHallActivity {

	private NewDetailFragment detailFragment;

	@Override
	public String initLayout() {
		return "gamedetail";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detail widgets read getIntent().getExtras(), which a bare hallgame:// intent lacks.
		if (getIntent().getExtras() == null)
			getIntent().putExtras(new Bundle());
		getActionBarView().setVisibility(View.GONE);
		setContentView(R.layout.act_game_detail);
		detailFragment = (NewDetailFragment) getSupportFragmentManager().findFragmentById(R.id.act_game_detail_fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the fragment's onKey returns true the press is consumed; otherwise the default
		// handling gets it.
		return detailFragment.onKey(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
