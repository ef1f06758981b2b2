/*
 * Draws a focus border drawable around a child of targetView and moves it from one child to the
 * next. Child bounds are found by adding up getLeft/getTop along the parent chain up to
 * targetView, so every rectangle is in targetView coordinates. The first child to take focus gets
 * the border at once; later ones are reached by a 50 ms animation that writes into currentBounds
 * through ObjectAnimator property setters. Each frame invalidates targetView, and the host's
 * drawing then calls draw(canvas) to paint the border from currentBounds. updateFocus can fade and
 * hide the border and later bring it back.
 */
package com.taldavia.ext.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.ry.gamecenter.tv.R;

public class BorderPainter {
	
	private Context context;
	/**
	 * Animated border rectangle and alpha; the animators write it and draw reads it.
	 */
	private ViewBoundHolder currentBounds;
	private Drawable borderDrawable;
	private View focusedView;
	private AnimatorSet animatorSet;
	private BorderAnimatorListener animatorListener;
	private View targetView;
	/**
	 * Drawable padding, read once; draw pushes the border out by it so the border lies outside the
	 * child rather than over it.
	 */
	private Rect padding;
	/**
	 * Bounds copied by the non-TV gain path of updateFocus and put back on loss.
	 */
	private ViewBoundHolder savedBounds;
	
	public BorderPainter(View targetView){
		context = targetView.getContext();
		this.targetView = targetView;
		borderDrawable = context.getResources().getDrawable(R.drawable.select_border);
		
		padding = new Rect();
		borderDrawable.getPadding(padding);
		
		currentBounds = new ViewBoundHolder();
		savedBounds = new ViewBoundHolder();
	}
	
	public BorderPainter(View targetView, int drawableRes){
		this.context = targetView.getContext();
		this.targetView = targetView;
		this.borderDrawable = targetView.getResources().getDrawable(drawableRes);
		
		padding = new Rect();
		borderDrawable.getPadding(padding);
		
		currentBounds = new ViewBoundHolder();
		savedBounds = new ViewBoundHolder();
	}
	
	/**
	 * A running set is cancelled first so that two sets never write the same properties at once.
	 * Each ObjectAnimator has a single end value, so it starts from the value currentBounds holds
	 * now. This lets a new move begin part-way through an old one without a jump.
	 */
	private void animateTo(Rect to){
		if(animatorSet != null && animatorSet.isRunning()){
			animatorSet.cancel();
			animatorSet = null;
		}
		
		if(animatorListener == null){
			animatorListener = new BorderAnimatorListener();
		}
		
		ObjectAnimator x = ObjectAnimator.ofInt(currentBounds, "x", to.left);
		ObjectAnimator y = ObjectAnimator.ofInt(currentBounds, "y", to.top);
		ObjectAnimator width = ObjectAnimator.ofInt(currentBounds, "width", to.width());
		ObjectAnimator height = ObjectAnimator.ofInt(currentBounds, "height", to.height());
		
		// The four animators share one set, duration and interpolator, so a listener on x alone is
		// enough to invalidate once per frame.
		x.addUpdateListener(animatorListener);
		
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.addListener(animatorListener);
		
		animatorSet.playTogether(x, y, width, height);
		animatorSet.setDuration(50);
		animatorSet.start();
	}
	
	/**
	 * Same as animateTo, plus a fifth animator that moves currentBounds alpha to the given value
	 * in the same 50 ms.
	 */
	private void animateToWithAlpha(Rect to, int alpha){
		if(animatorSet != null && animatorSet.isRunning()){
			animatorSet.cancel();
			animatorSet = null;
		}
		
		if(animatorListener == null){
			animatorListener = new BorderAnimatorListener();
		}
		
		ObjectAnimator x = ObjectAnimator.ofInt(currentBounds, "x", to.left);
		ObjectAnimator y = ObjectAnimator.ofInt(currentBounds, "y", to.top);
		ObjectAnimator width = ObjectAnimator.ofInt(currentBounds, "width", to.width());
		ObjectAnimator height = ObjectAnimator.ofInt(currentBounds, "height", to.height());
		ObjectAnimator alphaProperty = ObjectAnimator.ofInt(currentBounds, "alpha", alpha); 
		
		x.addUpdateListener(animatorListener);
		
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.addListener(animatorListener);
		
		animatorSet.playTogether(x, y, width, height, alphaProperty);
		animatorSet.setDuration(50);
		animatorSet.start();
	}
	
	/**
	 * The walk stops at targetView, so when child lies inside it the result is in targetView
	 * coordinates. Size comes from the measured width and height, so child must have been
	 * measured.
	 */
	private Rect getBoundsInRoot(View child){
		Point point = new Point();
		ViewParent parent = child.getParent();
		
		point.x += child.getLeft();
		point.y += child.getTop();
		while(parent != targetView && parent != null){
			point.x += ((View)parent).getLeft();
			point.y += ((View)parent).getTop();
			parent = parent.getParent();
		}
		
		Rect rect = new Rect(point.x, point.y, point.x + child.getMeasuredWidth(), 
				point.y + child.getMeasuredHeight());
		
		return rect;
	}
	
	/**
	 * Only the top edge is moved by offset; the height is kept. For example, top 40 and offset -10
	 * give a rectangle starting at 30.
	 */
	private Rect getBoundsInRootWithOffset(View child, int offset){
		Point point = new Point();
		ViewParent parent = child.getParent();
		
		point.x += child.getLeft();
		point.y += child.getTop() + offset;
		while(parent != targetView && parent != null){
			point.x += ((View)parent).getLeft();
			point.y += ((View)parent).getTop();
			parent = parent.getParent();
		}
		
		Rect rect = new Rect(point.x, point.y, point.x + child.getMeasuredWidth(), 
				point.y + child.getMeasuredHeight());
		
		return rect;
	}
	
	
	/**
	 * insets.left and insets.top move the near edges, and insets.right and insets.bottom are added
	 * to the far edges. For example, insets (-5,-5,5,5) on a 100x50 child give a 110x60 rectangle
	 * that is centred on it.
	 */
	private Rect getBoundsInRootWithInsets(View child, Rect insets){
		Point point = new Point();
		ViewParent parent = child.getParent();
		
		point.x += child.getLeft();
		point.y += child.getTop();
		while(parent != targetView && parent != null){
			point.x += ((View)parent).getLeft();
			point.y += ((View)parent).getTop();
			parent = parent.getParent();
		}
		
		Rect rect = new Rect(point.x + insets.left, point.y + insets.top, 
				point.x + child.getMeasuredWidth() + insets.right, 
				point.y + child.getMeasuredHeight() + insets.bottom);
		
		return rect;
	}
	
	/**
	 * Nothing is drawn while focusedView is null. The drawable alpha is set from currentBounds on
	 * every call, so an alpha set straight on borderDrawable lasts only until the next draw.
	 */
	public void draw(Canvas canvas){
		if(focusedView != null){
			borderDrawable.setBounds(
					currentBounds.getX() - padding.left, 
					currentBounds.getY() - padding.top,
					currentBounds.getX() + currentBounds.getWidth() + padding.right, 
					currentBounds.getY() + currentBounds.getHeight() + padding.bottom);
			borderDrawable.setAlpha(currentBounds.getAlpha());
			borderDrawable.draw(canvas);
		}
	}
        
	public void setFocusedView(View v){
		// Clearing focusedView leaves currentBounds untouched; the next non-null view then snaps
		// rather than animates.
		if(v == null){
			focusedView = null;
		}else{
			Rect rect = getBoundsInRoot(v);
			if(focusedView == null){
				focusedView = v;
				currentBounds.setX(rect.left);
				currentBounds.setY(rect.top);
				currentBounds.setWidth(rect.width());
				currentBounds.setHeight(rect.height());
				currentBounds.setAlpha(255);
			}else{
				focusedView = v;
				animateTo(rect);
			}
		}
	}
	
	public void setFocusedViewWithOffset(View v, int offsetY){
		if(v == null){
			focusedView = null;
		}else{
			Rect rect = getBoundsInRootWithOffset(v, offsetY);
			if(focusedView == null){
				focusedView = v;
				currentBounds.setX(rect.left);
				currentBounds.setY(rect.top);
				currentBounds.setWidth(rect.width());
				currentBounds.setHeight(rect.height());
				currentBounds.setAlpha(255);
			}else{
				focusedView = v;
				animateTo(rect);
			}
		}
	}
	
	public void setFocusedViewWithInsets(View v, Rect insets){
		if(v == null){
			focusedView = null;
		}else{
			Rect rect = getBoundsInRootWithInsets(v, insets);
            // Writes the computed rectangle to the debug log on every call.
            Log.d("BorderPainter", "Rect is: " + rect);
            if(focusedView == null){
				focusedView = v;
				currentBounds.setX(rect.left);
				currentBounds.setY(rect.top);
				currentBounds.setWidth(rect.width());
				currentBounds.setHeight(rect.height());
				currentBounds.setAlpha(255);
			}else{
				focusedView = v;
				animateTo(rect);
			}
		}
	}

	// As setFocusedViewWithOffset, and brings a hidden border back.
	public void animateToWithAlpha(View v, int offsetY){
		// A fresh or cleared focus is left to setFocusedViewWithOffset, which snaps the bounds and
		// sets alpha to 255 directly.
		if(focusedView == null || v == null){
			setFocusedViewWithOffset(v, offsetY);
		}else{
			focusedView = v;
			// Alpha is animated back to 255 together with the move, undoing the fade to 0 done by
			// the non-TV gain in updateFocus.
			animateToWithAlpha(getBoundsInRootWithOffset(v, offsetY), 255);
		}
	}

	// Hiding forgets the focused view, so the next one gets the border at once.
	public void setVisible(boolean visible){
		if(!visible){
			setFocusedView(null);
		}
	}

    /**
     * Acts on the drawable only, so draw replaces it with currentBounds alpha on the next pass.
     */
    public void setBorderHidden(boolean hidden){
        if(hidden){
            borderDrawable.setAlpha(0);
        }else{
            borderDrawable.setAlpha(255);
        }
    }

	// On gain the bounds are saved and the border shrinks toward the center while fading out;
	// on loss the saved bounds are restored. On the TV path gain only hides the border and loss
	// shows it again where it is.
	public void updateFocus(boolean gainFocus, boolean isTv){
		Rect rbounds = new Rect();
		
		if(gainFocus){
			if(isTv){
				// Draw takes the alpha from currentBounds, so the border stays hidden until loss.
				currentBounds.setAlpha(0);
				borderDrawable.setAlpha(0);
			}else{
				savedBounds.setX(currentBounds.getX());
				savedBounds.setY(currentBounds.getY());
				savedBounds.setWidth(currentBounds.getWidth());
				savedBounds.setHeight(currentBounds.getHeight());
				
				// The rectangle keeps the same centre at 60% of the width and 38% of the height.
				// Example: x 100, y 50, 200x100 gives left 140, top 81, right 260, bottom 119.
				// Both centres stay at (200, 100).
				rbounds.left = currentBounds.getX() + (int)(currentBounds.getWidth() * 0.2f);
				rbounds.top = currentBounds.getY() + (int)(currentBounds.getHeight() * 0.31f);
				rbounds.right = rbounds.left + currentBounds.getWidth() - (int)(currentBounds.getWidth() * 0.4f);
				rbounds.bottom = rbounds.top + currentBounds.getHeight() - (int)(currentBounds.getHeight() * 0.62f);
				
				
				animateToWithAlpha(rbounds, 0);
				borderDrawable.setAlpha(0);
			}
		}else{
			if(!isTv){
				borderDrawable.setAlpha(255);
			}
			
			// Bounds saved by an earlier gain are restored without animation; on the TV path they
			// were never saved, so the current bounds stay.
			if(!isTv){
				currentBounds.setX(savedBounds.getX());
				currentBounds.setY(savedBounds.getY());
				currentBounds.setWidth(savedBounds.getWidth());
				currentBounds.setHeight(savedBounds.getHeight());
			}
			currentBounds.setAlpha(255);
			
			borderDrawable.setAlpha(255);
		}
	}
	
	/**
	 * Reused by every animation set; only the per-frame update does any work, by asking targetView
	 * to redraw.
	 */
	class BorderAnimatorListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener{
		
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
