/*
 * Builds the home screen in code: a CrossLayout becomes the content view, a new MainFragment is
 * set on its main page, and the end of each page transition is reported to that fragment.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taldavia.ext.act.main.MainFragment;
import com.taldavia.ext.app.GameHallActivity;
import com.taldavia.ext.widget.CrossLayout;
import com.taldavia.ext.widget.CrossLayoutListener;

/**
 * Launcher: the home screen, MainFragment on the main page of a CrossLayout.
 */
public class MainActivity extends GameHallActivity {

	private MainFragment mainFragment;

	@Override
	public String initLayout() {
		return "main";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		CrossLayout crossLayout = new CrossLayout(this);
		setContentView(crossLayout);
		mainFragment = new MainFragment();
		crossLayout.addScrollListener(new CrossLayoutListener() {

			@Override
			public void onTransitionStart(CrossLayout.Page start, CrossLayout.Page end) {
			}

			@Override
			public void onTransitionProgress(CrossLayout.Page start, CrossLayout.Page end, int progress) {
			}

			@Override
			public void onTransitionEnd(CrossLayout.Page start, CrossLayout.Page end) {
				mainFragment.onPageChanged(start, end);
			}
		});
		// Registers the one fragment for the one page, Page.main, through the support fragment
		// manager.
		crossLayout.setFragments(getSupportFragmentManager(), new Fragment[] { mainFragment },
				new CrossLayout.Page[] { CrossLayout.Page.main });
	}
}
