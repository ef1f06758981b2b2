/*
 * A ScrollView that draws its own scroll thumb and a vertical line along the right edge instead of
 * relying on the platform scrollbar. Right padding is widened by the thumb width so content never
 * runs under them. computeScroll sizes and places the thumb on every scroll step, and dispatchDraw
 * paints the line and thumb with a shared alpha. Focus and scroll changes either hold that alpha
 * at 255 or start a fade to 0.
 */
package com.taldavia.ext.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.ry.gamecenter.tv.R;

public class TvScrollView extends ScrollView {
	
	private Paint paint;
	/**
	 * Shared alpha for the line and thumb, 0 to 255. It starts at 0, so neither is visible until
	 * focus or a scroll sets it.
	 */
	private int alpha = 0;
	private Drawable thumbDrawable;
	private Rect padding;
	private ValueAnimator fadeAnimator;

	public TvScrollView(Context context) {
		super(context);
		initView();
	}

	public TvScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TvScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView(){
		paint = new Paint();
		paint.setAntiAlias(true);
		
		thumbDrawable = this.getResources().getDrawable(R.drawable.scroll_thumb);
		padding = new Rect();
		thumbDrawable.getPadding(padding);
		
		// Extra right padding equal to the thumb width, added to any padding already set from XML.
		setPadding(getPaddingLeft(), getPaddingTop(),
				getPaddingRight() + thumbDrawable.getIntrinsicWidth(), getPaddingBottom());
	}
	
	/**
	 * A running fade is cancelled first so that only one animator writes alpha. Alpha jumps to
	 * 255, holds for 200 ms, then falls to 0 over 500 ms.
	 */
	private void startFade(){
		if(fadeAnimator != null){
			fadeAnimator.cancel();
			fadeAnimator = null;
		}
		
		alpha = 255;
		
		fadeAnimator = ValueAnimator.ofInt(255, 0);
		fadeAnimator.setStartDelay(200);
		fadeAnimator.setDuration(500);
		
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int alpha = (Integer)animation.getAnimatedValue();
				TvScrollView.this.alpha = alpha;
				invalidate();
			}
		});
		
		fadeAnimator.start();
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		if(getChildCount() == 0)return;
		if(getScrollX() <= 0){
			
		}
		
		int contentHeight = getChildAt(0).getMeasuredHeight();
		int viewHeight = getMeasuredHeight();
		// When content fits in the view, contentHeight is treated as the view height, so the thumb
		// fills the whole height.
		if((contentHeight - viewHeight) <= 0){
			contentHeight = viewHeight;
		}
		
		// The thumb is as much of the view height as the view is of the content. Example: view 400
		// and content 1000 give a thumb of 400 * 0.4 = 160.
		int thumbHeight = (int)(viewHeight * ((viewHeight * 1.0f) / contentHeight));
		if(thumbHeight >= viewHeight){
			thumbHeight = viewHeight;
		}
		
		int maxOffset = contentHeight - viewHeight;
		
		int thumbLeft = getScrollX() + this.getMeasuredWidth()
				- thumbDrawable.getIntrinsicWidth();
		
		float scrollY = this.getScrollY();
		// Example: content 1000, view 400 and scrollY 300 give a fraction of 300/600 = 0.5. With a
		// 160 thumb, the top is 300 + 0.5 * 240 = 420.
		float scrollFraction = (getScrollY() * 1.0f) / maxOffset;
		// The thumb top is placed in content coordinates, so scrollY is added because the canvas
		// is already scrolled; the thumb then travels the view height left below it.
		int thumbTop = (int)(scrollY + scrollFraction*(viewHeight - thumbHeight));
		
		int thumbRight = thumbLeft + thumbDrawable.getIntrinsicWidth();
		int thumbBottom = thumbTop + thumbHeight;
		
		thumbDrawable.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// Scroll offsets are added because the canvas is already translated by the scroll, so the
		// line stays fixed on screen.
		int lineX = getScrollX() + this.getMeasuredWidth() - padding.left - 2;
		int lineY = getScrollY() + padding.top;
		
		paint.setColor(0xFF006EAD);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(alpha);
		
		canvas.drawLine(lineX, lineY, lineX, lineY + this.getMeasuredHeight() - padding.bottom - padding.top, paint);
		thumbDrawable.setAlpha(alpha);
		thumbDrawable.draw(canvas);
	}
	

	
	/**
	 * Losing focus lets the thumb fade away; gaining focus shows it fully without cancelling a
	 * fade that is already running.
	 */
	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(!gainFocus){
			startFade();
		}else{
			alpha = 255;
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// While a child holds focus the thumb stays fully visible. Otherwise each scroll step
		// restarts the fade, so the thumb fades out 200 ms after the last scroll.
		View focused = getFocusedChild();
		if(focused != null){
			alpha = 255;
		}else{
			startFade();
		}
	}
}
