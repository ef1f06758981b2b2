package com.taldavia.ext.app;

import android.support.v4.app.Fragment;

/**
 * Base of the hall's fragments: every resume reports the page through trackPageView().
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		trackPageView();
	}

	/**
	 * Page-tracking hook, called after each resume; empty by default.
	 */
	public void trackPageView() {
	}
}
