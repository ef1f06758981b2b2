/*
 * Draws a horizontal progress bar whose height is fixed to the progress drawable's intrinsic
 * height. At progress 0 it shows a tiled mask scrolling right in an endless loop, redrawing every
 * frame. At any other value it fills a share of the width with the normal or the error drawable.
 * onMeasure fills the shared bounds and sizes the mask, so drawing depends on a measure pass
 * having run first.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ry.gamecenter.tv.R;

public class SmallProgress extends View {
	
	private Rect bounds;
	
	private BitmapDrawable maskDrawable;
	private Drawable progressDrawable;
	private Drawable errorDrawable;
	
	private int maskWidth;
	
	private boolean errorMode;
	
	private int progress = 50;
	
	private int scrollOffset;

	public SmallProgress(Context context) {
		super(context);
		initResources();
	}

	public SmallProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	public SmallProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources();
	}

	private void initResources(){
		progressDrawable = getResources().getDrawable(R.drawable.download_progress);
		setBackgroundResource(R.drawable.download_progress_bg);
		
		maskDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.download_mask);
		maskWidth = maskDrawable.getBitmap().getWidth();
		maskDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		
		errorDrawable = getResources().getDrawable(R.drawable.download_progress_error);
		
		// The scroll starts one mask tile to the left, so the first tile begins just off the left
		// edge.
		this.scrollOffset = -maskWidth;
		
		bounds = new Rect();
	}
	
	public boolean isErrorMode(){
		return errorMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(progress == 0){
			canvas.save();
			canvas.clipRect(bounds);
			canvas.translate(scrollOffset, bounds.top);
			maskDrawable.draw(canvas);
			// The offset moves 2 px per frame and jumps back by one tile width before it reaches
			// 0; with a 20 px tile it runs -20, -18, …, -2, then returns to -20. Because the mask
			// repeats every tile width, the jump does not show.
			if(scrollOffset + 2 < 0){
				scrollOffset += 2;
			}else{
				scrollOffset = -maskDrawable.getBitmap().getWidth();
			}
			canvas.restore();
			// Requests another frame, so the animation runs for as long as progress stays 0.
			invalidate();
		}else{
			if(isErrorMode()){
				// The fill width is the progress share of the bounds width; for a width of 200 px
				// and progress 35 this is 70 px.
				errorDrawable.setBounds(bounds.left, bounds.top, bounds.left + (int) (bounds.width() * (progress * 1.0f / 100)), bounds.bottom);
				errorDrawable.draw(canvas);
			}else{
				progressDrawable.setBounds(bounds.left, bounds.top, bounds.left + (int) (bounds.width() * (progress * 1.0f / 100)), bounds.bottom);
				progressDrawable.draw(canvas);
			}
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = progressDrawable.getIntrinsicHeight();
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		bounds.left = getPaddingLeft();
		bounds.top = getPaddingTop();
		bounds.right = getMeasuredWidth() - getPaddingRight();
		bounds.bottom = getMeasuredHeight() - getPaddingBottom();
		
		// The mask is two tile widths wider than the bounds, so even at the most negative offset
		// it still covers the clipped area.
		maskDrawable.setBounds(0, 0, bounds.width() + maskWidth * 2, bounds.height());
	}

	public void setErrorMode(boolean errorMode) {
		this.errorMode = errorMode;
		invalidate();
	}

	/**
	 * Values are clamped to 0–100, so a negative value switches the bar to the scrolling
	 * animation.
	 */
	public void setProgress(int progress) {
		if(progress < 0){
			progress = 0;
		}
		if(progress > 100){
			progress = 100;
		}
		this.progress = progress;
		invalidate();
	}

}
