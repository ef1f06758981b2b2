/*
 * Draws a vertical gradient from translucent black to clear as a band over its children, and its
 * top offset and visibility can change at run time. The current alpha lives in shadowAlpha, which
 * dispatchDraw applies on every draw. The instant and animated paths of setShadowVisible both only
 * update that value and invalidate.
 */
package com.taldavia.ext.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ry.gamecenter.tv.R;

/**
 * FrameLayout that draws a shadow band across its full width, from the shadow top offset down by
 * shadow_height, over its children.
 */
public class DrawShadowFrameLayout extends FrameLayout {
	private Drawable shadowDrawable;
	private int shadowHeight;
	private int shadowTopOffset;
	/**
	 * Starts fully shown; at 0 dispatchDraw skips the shadow entirely.
	 */
	private int shadowAlpha = 255;
	private ValueAnimator shadowAnimator;

	public DrawShadowFrameLayout(Context context) {
		this(context, null);
	}

	public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The band height is fixed at construction; only its top moves through setShadowTopOffset.
		shadowHeight = getResources().getDimensionPixelSize(R.dimen.shadow_height);
		shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x66000000, 0x00000000 });
	}

	public void setShadowTopOffset(int shadowTopOffset) {
		this.shadowTopOffset = shadowTopOffset;
		invalidate();
	}

	/**
	 * With animate the shadow fades in or out over 250 ms; otherwise it changes at once.
	 */
	public void setShadowVisible(boolean shadowVisible, boolean animate) {
		// Cancelling first stops an earlier fade from overwriting the alpha after this call.
		if (shadowAnimator != null) {
			shadowAnimator.cancel();
			shadowAnimator = null;
		}
		if (animate) {
			// Starts from the current alpha, so a reversal mid-fade goes on from where it stands,
			// e.g. from 128 back up to 255.
			shadowAnimator = ValueAnimator.ofInt(shadowAlpha, shadowVisible ? 255 : 0);
			shadowAnimator.setDuration(250);
			shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					shadowAlpha = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
			shadowAnimator.start();
		} else {
			shadowAlpha = shadowVisible ? 255 : 0;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the shadow on top of them.
		super.dispatchDraw(canvas);
		if (shadowAlpha > 0) {
			shadowDrawable.setBounds(0, shadowTopOffset, getWidth(), shadowTopOffset + shadowHeight);
			shadowDrawable.setAlpha(shadowAlpha);
			shadowDrawable.draw(canvas);
		}
	}
}
