/*
 * Builds one clickable tile per screenshot URL of a GameHolder and, on a tap, records a tracking
 * event and opens a full-screen viewer with all URLs and the tapped index. bindHolder must run
 * before any tap, since it sets the holder and the URL array that onClick reads. onClick casts the
 * context to an Activity to read its launching intent.
 */
package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.taldavia.ext.act.ScreenShotFullScreen;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

public class ScreenShotLayout extends FixBoundLayout implements View.OnClickListener {

	private GameHolder holder;
	public ScreenShotLayout(Context context) {
		super(context);
		initSizes();
	}

	public ScreenShotLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}
	public ScreenShotLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSizes();
	}
	
	private void initSizes(){
	}
	
    private String[] screenShotUrls;
	public void bindHolder(GameHolder holder) {
		this.holder = holder;
		// Clears tiles from a previous bind so that child positions line up with the indexes of
		// the new URL array.
		removeAllViewsInLayout();
		screenShotUrls = new String[holder.getScreenShot().length];
		for(int i=0; i<holder.getScreenShot().length; i++){
			ItemScreenShot ss = new ItemScreenShot(getContext());
			// Tiles are added without a layout pass each time; the single requestLayout after the
			// loop lays them all out at once.
			addViewInLayout(ss, -1, new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.screenshot_width), getResources().getDimensionPixelSize(R.dimen.screenshot_height)), true);
			ss.bindImage(holder.getScreenShot()[i]);
			ss.setOnClickListener(this);
			screenShotUrls[i] = holder.getScreenShot()[i];
			// Only the first three tiles send upward focus to the detail_game_screenshot view.
			if(i < 3){
				ss.setNextFocusUpId(R.id.detail_game_screenshot);
			}
		}
		
		 requestLayout();
		
	}

	@Override
	public void onClick(View v) {
		String dataString = ((Activity)getContext()).getIntent().getDataString();
		String page = ((Activity)getContext()).getIntent().getExtras().getString("page");
		if(page==null){
			EventTracer.trackEventDetail(this.getContext(), "screenShotcounts_detailgameUninstall", holder.getName(), dataString, holder.getSubId(), "");
		}else{
			EventTracer.trackEventDetail(this.getContext(), "screenshotCounts_TopicGame", holder.getName(), page, holder.getSubId(), "");
		}
		Intent intent = new Intent(getContext(), ScreenShotFullScreen.class);
		// Tiles were added in URL order, so a tile's child position is also its index in the URL
		// array.
		intent.putExtra("cur", indexOfView(v));
		intent.putExtra("imgs", screenShotUrls);
		getContext().startActivity(intent);
		
	}
	
	private int indexOfView(View v){
		for(int i=0; i<getChildCount(); i++){
			if(getChildAt(i) == v){
				return i;
			}
		}
		// A view that is not a child falls back to the first screenshot.
		return 0;
	}


}
