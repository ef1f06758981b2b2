/*
 * Runs a fixed sequence of shrink, slide and grow animations on one view, driven by a static
 * Handler whose message codes name the next step. playVerticalSlide posts code 3. Each step
 * animates the view and then posts the following code 1800 ms later, so a vertical run goes 3, 4,
 * 5 and a horizontal one goes 1, 2, 3, 4, 5. Code 5 ends the run by calling the static callback,
 * which every caller shares and which each setCallback replaces.
 */
package com.taldavia.ext.act;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import unnamed.DeviceInfo;

public class AnimationHelper {
	private static final String TAG = AnimationHelper.class.getSimpleName();
	/**
	 * Pivot for every scale, in pixels measured from the view's own left and top edge: half the
	 * screen size, read once when the class is initialized.
	 */
	private static final int centerX = DeviceInfo.getScreenWidth() / 2;
	private static final int centerY = DeviceInfo.getScreenHeight() / 2;
	/**
	 * Set by setCallback; while it is null, step 5 does nothing.
	 */
	private static AnimationCallback callback;

	/**
	 * The step is posted rather than run directly, so the animation starts on the handler's
	 * thread, not the caller's.
	 */
	public static void playVerticalSlide(View view) {
		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.obj = view;
		handler.sendMessage(msg);
	}

	public static void setCallback(AnimationCallback callback) {
		AnimationHelper.callback = callback;
	}

	private static ScaleAnimation createShrinkAnimation() {
		// Scales from full to half size around the fixed pivot; fillAfter holds the view at half
		// size while it slides, until the grow animation replaces it.
		ScaleAnimation animation = new ScaleAnimation(1, 0.5f, 1, 0.5f,
				centerX, centerY);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(350);
		return animation;
	}

	private static ScaleAnimation createGrowAnimation() {
		ScaleAnimation animation = new ScaleAnimation(0.5f, 1, 0.5f, 1, centerX,
				centerY);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(350);
		return animation;
	}

	/**
	 * Moves the view left by one full screen width so it ends off screen; the Back variants return
	 * the translation to 0.
	 */
	private static AnimatorSet createHorizontalOutSet(final View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
				-DeviceInfo.getScreenWidth());
		animator.setDuration(350);

		AnimatorSet set = new AnimatorSet();
		set.play(animator);
		return set;
	}

	private static AnimatorSet createHorizontalBackSet(final View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
				0);
		animator.setDuration(350);

		AnimatorSet set = new AnimatorSet();
		set.play(animator);
		return set;
	}

	private static AnimatorSet createVerticalOutSet(final View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
				-DeviceInfo.getScreenHeight());
		animator.setDuration(350);

		AnimatorSet set = new AnimatorSet();
		set.play(animator);
		return set;
	}

	private static AnimatorSet createVerticalBackSet(final View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
				0);
		animator.setDuration(350);

		AnimatorSet set = new AnimatorSet();
		set.play(animator);
		return set;
	}

	private static void slideHorizontalOut(final View view) {
		ScaleAnimation shrink = createShrinkAnimation();
		view.startAnimation(shrink);

		// Timing of each step: the shrink runs from 0 to 350 ms, the slide from 600 to 950 ms, and
		// the grow waits 250 ms and runs from 1200 to 1550 ms. The next step is posted at 1800 ms,
		// leaving a 250 ms rest.
		AnimatorSet set = createHorizontalOutSet(view);
		set.setStartDelay(600);
		set.start();
		// The listener is attached after start(), which still works because the 600 ms start delay
		// keeps the set from ending first.
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ScaleAnimation grow = createGrowAnimation();
				grow.setStartOffset(250);
				view.startAnimation(grow);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Chains to step 2, which slides the view back into place.
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = view;
		handler.sendMessageDelayed(msg, 1800);
	}

	private static void slideHorizontalBack(final View view) {
		ScaleAnimation shrink = createShrinkAnimation();
		view.startAnimation(shrink);

		AnimatorSet set = createHorizontalBackSet(view);
		set.setStartDelay(600);
		set.start();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ScaleAnimation grow = createGrowAnimation();
				grow.setStartOffset(250);
				view.startAnimation(grow);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// After the horizontal return, the run continues with the vertical out step.
		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.obj = view;
		handler.sendMessageDelayed(msg, 1800);
	}

	private static void slideVerticalOut(final View view) {
		ScaleAnimation shrink = createShrinkAnimation();
		view.startAnimation(shrink);

		AnimatorSet set = createVerticalOutSet(view);
		set.setStartDelay(600);
		set.start();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ScaleAnimation grow = createGrowAnimation();
				grow.setStartOffset(250);
				view.startAnimation(grow);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = view;
		handler.sendMessageDelayed(msg, 1800);
	}

	private static void slideVerticalBack(final View view) {
		ScaleAnimation shrink = createShrinkAnimation();
		view.startAnimation(shrink);

		AnimatorSet set = createVerticalBackSet(view);
		set.setStartDelay(600);
		set.start();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ScaleAnimation grow = createGrowAnimation();
				grow.setStartOffset(250);
				// This last grow does not keep its end state, so no animation stays held on the
				// view once the run is over.
				grow.setFillAfter(false);
				view.startAnimation(grow);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Step 5 needs no view; it only fires the callback.
		Message msg = handler.obtainMessage();
		msg.what = 5;
		handler.sendMessageDelayed(msg, 1800);
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that initializes this class, and every step runs there.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				slideHorizontalOut((View) msg.obj);
				break;
			case 2:
				slideHorizontalBack((View) msg.obj);
				break;
			case 3:
				slideVerticalOut((View) msg.obj);
				break;
			case 4:
				slideVerticalBack((View) msg.obj);
				break;
			case 5:
				if (callback != null)
					callback.onDone();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Notified each time a run reaches step 5.
	 */
	public interface AnimationCallback {

		void onDone();
	}
}
