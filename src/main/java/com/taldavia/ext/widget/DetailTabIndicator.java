/*
 * Builds two focusable text tabs in a row and keeps them in step with a ViewPager both ways. Focus
 * or a click on a tab calls setCurrentItem with that tab's index, and the pager's page-selected
 * callback marks the matching tab selected. Tabs can turn pages only after setViewPager has been
 * called; until then showPage does nothing. bindGame hides the second tab when the game has no
 * screenshots.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavia.ext.db.GameHolder;
import com.ry.gamecenter.tv.R;

/**
 * Two tabs over the detail pager: [0] version and description, [1] screenshots. A focused or
 * clicked tab turns the pager to its page; the page shown marks its tab selected.
 */
public class DetailTabIndicator extends LinearLayout implements View.OnFocusChangeListener, View.OnClickListener {
	/**
	 * A tab's index equals its pager page index, and both selectTab and showPage rely on this.
	 */
	private TextView[] tabs;
	private ViewPager viewPager;

	public DetailTabIndicator(Context context) {
		super(context);
		init();
	}

	public DetailTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		tabs = new TextView[] { createTab("游戏介绍"), createTab("游戏截图") };
		// The first row of thumbnails sends up-focus to this id.
		tabs[1].setId(R.id.detail_game_screenshot);
		// The first tab stays selected until a pager reports its page.
		tabs[0].setSelected(true);
	}

	private TextView createTab(String label) {
		TextView tab = new TextView(getContext());
		tab.setText(label);
		tab.setPadding(30, 10, 30, 10);
		tab.setFocusable(true);
		tab.setOnFocusChangeListener(this);
		tab.setOnClickListener(this);
		addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return tab;
	}

	/**
	 * A game without screenshots has no screenshot tab.
	 */
	public void bindGame(GameHolder holder) {
		String[] shots = holder.getScreenShot();
		tabs[1].setVisibility(shots == null || shots.length == 0 ? View.GONE : View.VISIBLE);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// This replaces any page listener set on the pager before.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Syncs at once, since the pager may already be on a page other than 0.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// A position outside 0 and 1 leaves no tab selected.
			tabs[i].setSelected(i == position);
		}
	}

	private void showPage(View tab) {
		for (int i = 0; i < tabs.length; i++) {
			// Because focus alone turns the page, moving the D-pad across the tabs changes pages
			// without a click.
			if (tabs[i] == tab && viewPager != null) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showPage(v);
		}
	}

	@Override
	public void onClick(View v) {
		showPage(v);
	}
}
