/*
 * Shows the push screen: the base activity is set up first, then the push layout is installed,
 * action mode 4 is set and the action bar is hidden.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.View;

import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

public class PushActivity extends GameHallActivity {

	@Override
	public String initLayout() {
		return "push";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_fragment);
		setActionMode(4);
		getActionBarView().setVisibility(View.GONE);
		initViews();
	}

	private void initViews() {
		
	}

}
