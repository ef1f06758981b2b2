/*
 * Loading indicator that centres one image in a FrameLayout and starts an animation on it as soon
 * as the view is built.
 */
package com.welritro.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.AppResources.Anims;
import unnamed.AppResources.Drawables;

public class IndeterminateProgress extends FrameLayout {

	public IndeterminateProgress(Context context) {
		super(context);
		initView();
	}

	public IndeterminateProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(Drawables.first_loading);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(imageView,params);
		// The animation is started during construction, before the view is attached, and plays
		// once the view is drawn.
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), Anims.loading_animation));
	}
}
