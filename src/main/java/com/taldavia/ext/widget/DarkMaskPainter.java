/*
 * Fades a mask drawable in over the full area of a content view and paints it onto targetView's
 * canvas. show sets the mask bounds to the content's size and animates alphaHolder's alpha to 255
 * over 250 ms. Every frame invalidates targetView, whose drawing calls draw(canvas) to apply the
 * current alpha. alphaHolder starts at 0, and no code here lowers it again.
 */
package com.taldavia.ext.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ry.gamecenter.tv.R;

public class DarkMaskPainter {
	
	/**
	 * Plain alpha holder driven by ObjectAnimator; it exists so that the animated value is kept
	 * apart from the drawable.
	 */
	public class MaskAlpha{
		private int alpha;
		
		public int getAlpha(){
			return alpha;
		}
		
		// Called by the "alpha" ObjectAnimator through reflection.
		public void setAlpha(int alpha){
			this.alpha = alpha;
		}
	}
	
	@SuppressWarnings("unused")
	private static final String TAG = DarkMaskPainter.class.getSimpleName();
	private Context context;
	private Drawable maskDrawable;
	private AnimatorSet animatorSet;
	private MaskAnimatorListener animatorListener;
	private View targetView;
	private MaskAlpha alphaHolder;
	private ObjectAnimator alphaAnimator;
	
	public DarkMaskPainter(View targetView){
		context = targetView.getContext();
		this.targetView = targetView;
		maskDrawable = context.getResources().getDrawable(R.drawable.dark_mask);
		alphaHolder = new MaskAlpha();
	}
	
	public DarkMaskPainter(View targetView, int maskRes){
		this.context = targetView.getContext();
		this.targetView = targetView;
		this.maskDrawable = context.getResources().getDrawable(maskRes);
		alphaHolder = new MaskAlpha();
	}
	
	/**
	 * The alpha animator is created once and reused. Its single end value means each run starts
	 * from the current alpha, so after one finished show, later shows stay at 255.
	 */
	private void showMask(Rect rect){
		if(animatorSet != null && animatorSet.isRunning()){
			animatorSet.cancel();
			animatorSet = null;
		}
		
		if(animatorListener == null){
			animatorListener = new MaskAnimatorListener();
		}
		
		// Bounds are set before the fade starts, so the first frame already covers the whole
		// content area.
		maskDrawable.setBounds(rect);
		
		if(alphaAnimator == null){
			alphaAnimator = ObjectAnimator.ofInt(alphaHolder, "alpha", 255);
		}
		
		alphaAnimator.addUpdateListener(animatorListener);
		
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.addListener(animatorListener);
		
		animatorSet.play(alphaAnimator);
		
		animatorSet.setDuration(250);
		animatorSet.start();
	}
	
	public void draw(Canvas canvas){
		if(maskDrawable != null){
			maskDrawable.setAlpha(alphaHolder.getAlpha());
			maskDrawable.draw(canvas);
		}
	}
	
	public void show(View content){
		if(content != null){
			// Bounds start at 0,0 with the content's laid-out size, so they are relative to the
			// content view and not to its position in the parent.
			Rect rect = new Rect(0, 0, content.getWidth(), content.getHeight());
			showMask(rect);
		}
	}
	
	class MaskAnimatorListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener{
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			targetView.invalidate();
		}
	}
	
}
