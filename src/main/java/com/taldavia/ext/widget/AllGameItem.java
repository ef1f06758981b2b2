/*
 * Concrete collection tile that inflates its own layout and adds a rating strip, which grows to
 * show the bound game's star rating or collapses to hide it. The two heights come from dimension
 * resources read during construction. Clicks are reported as an install or uninstall event, chosen
 * by whether the status icon is showing.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

public class AllGameItem extends CollectionItem {

	/**
	 * Both are set from initViews during the superclass constructor; they have no initializers, so
	 * the values set there are not overwritten afterwards.
	 */
	private int expandedHeight;
	private int collapsedHeight;

	public AllGameItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AllGameItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllGameItem(Context context) {
		super(context);
	}
	
	@Override
	public void inflateLayout() {
		inflate(getContext(), R.layout.all_games_item, this);
	}
	
	public void setExpanded(boolean expanded) {
		// With no game bound the call does nothing, and the strip keeps its last height.
		if (game != null) {
			FrameLayout.LayoutParams params = (LayoutParams) ratingContainer.getLayoutParams();	
			if (expanded) {
				params.height = expandedHeight;
				ratingContainer.setLayoutParams(params);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(game.getStar());
			} else {
				params.height = collapsedHeight;
				ratingContainer.setLayoutParams(params);
				ratingBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		collapsedHeight = getResources().getDimensionPixelSize(
				R.dimen.linkage_view_rating_container_collapsed_height);
		expandedHeight = getResources().getDimensionPixelSize(
				R.dimen.linkage_view_rating_container_expaned_height);		
		FrameLayout.LayoutParams params = (LayoutParams) ratingContainer.getLayoutParams();
		// The strip starts collapsed until setExpanded is called.
		params.height = collapsedHeight;
		ratingContainer.setLayoutParams(params);
	}

	@Override
	protected void trackClick() {
		// The status icon is visible only when updateStatus found the game locally, so visibility
		// separates installed from uninstalled games.
		if (statusIcon.getVisibility() == View.VISIBLE) {
			EventTracer.trackEventDetail(getContext(), "counts_detailgameInstall",
					game.getName(), "", game.getSubId(), "");
		} else {
			EventTracer.trackEventDetail(getContext(), "counts_detailgameUninstall",
					game.getName(), "", game.getSubId(), "");
		}
	}
	
}
