/*
 * Base FragmentActivity that builds its own vertical root, with an inflated ActionBarCustom on top
 * and a FrameLayout below. Every setContentView overload is routed into that FrameLayout, so
 * subclasses supply only the content area. onCreate must run first, because all three fields stay
 * null until initLayout and the other methods would throw.
 */
package com.welritro.library.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import unnamed.AppResources.Layouts;

public class SupportV4Activity extends FragmentActivity {

	private LinearLayout rootLayout;

	private FrameLayout contentLayout;

	private ActionBarCustom actionBarView;

	private void initLayout() {

		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// With a null parent the inflated layout's root itself must be an ActionBarCustom, or the
		// cast throws.
		actionBarView = (ActionBarCustom) getLayoutInflater().inflate(Layouts.actionbar, null);
		LinearLayout.LayoutParams titlebarLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(actionBarView, titlebarLP);

		contentLayout = new FrameLayout(this);
		LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView(contentLayout, contentLP);

		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// super is used because this class's own setContentView would add rootLayout into its own
		// child contentLayout.
		super.setContentView(rootLayout, lp);
	}

	public void setActionMode(int actionMode) {
		actionBarView.setActionMode(actionMode);
	}

	public void setRootBackground(int resId) {
		rootLayout.setBackgroundResource(resId);
	}

	protected ActionBarCustom getActionBarView() {
		return actionBarView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature must be dropped before any content is set, so this call has to come
		// before initLayout, which sets the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initLayout();
	}

	@Override
	public void setContentView(int layoutResId) {
		// Passing contentLayout as parent attaches the inflated views to it directly.
		getLayoutInflater().inflate(layoutResId, contentLayout);
	}

	@Override
	public void setContentView(View view) {
		contentLayout.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentLayout.addView(view, params);
	}

	@Override
	public void setTitle(CharSequence title) {
		actionBarView.setTitle(title);
	}

}
