/*
 * Hosts the account page: it hides the action bar, inflates the account layout and keeps its
 * GameAccountFragment so that every key press reaches it.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.taldavia.ext.act.pay.GameAccountFragment;
import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * Account page, hallaccount://: name, wallet and orders.
 */
public class GameAccountActivity extends GameHallActivity {

	private GameAccountFragment accountFragment;

	@Override
	public String initLayout() {
		return "gameaccount";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		setContentView(R.layout.act_game_account);
		accountFragment = (GameAccountFragment) getSupportFragmentManager().findFragmentById(R.id.act_game_account_fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the detail screens, the fragment's handling never stops a key; every press also
		// goes on to the default handling.
		accountFragment.handleKeyEvent(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
