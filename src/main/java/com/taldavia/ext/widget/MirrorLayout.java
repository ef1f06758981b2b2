/*
 * Frame layout that draws a faded, upside-down reflection of its only child below it. onMeasure
 * adds the reflection height and a margin to the child's height and keeps an offscreen bitmap that
 * is as wide as the layout and mirrorHeight tall. dispatchDraw draws the children normally, then
 * flips the child's lower part into that bitmap, fades it with a gradient mask and paints it under
 * the child. setShowMirror and setMirrorHeight request a new layout so the bitmap follows the
 * change; detach recycles the bitmap, and the next measure builds a fresh one.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ry.gamecenter.tv.R;

public class MirrorLayout extends FrameLayout {
	
	/**
	 * Reflection height in pixels, taken from resources until setMirrorHeight overrides it; only
	 * this many rows of the child are reflected.
	 */
	private int mirrorHeight;
	/**
	 * Gap in pixels between the child's bottom and the top of the reflection.
	 */
	private int mirrorMargin;
	private Bitmap mirrorBitmap;
	private Canvas mirrorCanvas;
	private Paint mirrorPaint;
	private boolean showMirror = false;

	public MirrorLayout(Context context) {
		super(context);
		init();
	}

	public MirrorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MirrorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mirrorHeight = (int) getResources().getDimension(R.dimen.mirrorlayout_height);
                mirrorMargin = (int) getResources().getDimension(R.dimen.mirrorlayout_margin);
		mirrorPaint = new Paint();
		mirrorPaint.setAntiAlias(true);
	}

	private void drawMirror(Canvas canvas) {
		View childView = this.getChildAt(0);

		mirrorCanvas.save();
		Matrix matrix = new Matrix();
		// Pre-translate then pre-scale maps child row y to bitmap row childHeight minus y, so the
		// child's bottom edge lands at the top of the bitmap: with a 200 px child and a 55 px
		// bitmap, rows 0 to 54 receive child rows 200 down to 146.
		matrix.preTranslate(0, childView.getMeasuredHeight() * 1.0f);
		matrix.preScale(1, -1);
		mirrorCanvas.setMatrix(matrix);
		childView.draw(mirrorCanvas);
		mirrorCanvas.restore();

		LinearGradient fadeShader = new LinearGradient(0, 0, 0, mirrorBitmap.getHeight(), 0xa2ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);
		Paint fadePaint = new Paint();
		fadePaint.setShader(fadeShader);
		// DST_IN keeps the reflection and multiplies its alpha by the gradient, from 0xa2 at the
		// top to 0 at the bottom, so it fades out downward.
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mirrorCanvas.drawRect(0, 0, mirrorBitmap.getWidth(), mirrorBitmap.getHeight(), fadePaint);
		// Drawn at the child's x, mirrorMargin below the child's measured bottom, inside the extra
		// height that onMeasure added.
		canvas.drawBitmap(mirrorBitmap, childView.getX(), childView.getMeasuredHeight() + mirrorMargin, mirrorPaint);
	}
	
	@Override
	public void addView(View child) {
		// Every addView overload refuses a second child, because measuring and drawing use only
		// child 0.
		if(this.getChildCount() > 0){
			throw new IllegalStateException("MirrorLayout can host only one direct child");
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if(this.getChildCount() > 0){
			throw new IllegalStateException("MirrorLayout can host only one direct child");
		}
		super.addView(child, index);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(this.getChildCount() > 0){
			throw new IllegalStateException("MirrorLayout can host only one direct child");
		}
		super.addView(child, index, params);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if(this.getChildCount() > 0){
			throw new IllegalStateException("MirrorLayout can host only one direct child");
		}
		super.addView(child, params);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Children draw first so the reflection is painted after them; any exception from
			// mirroring is printed rather than thrown out of the draw pass.
			super.dispatchDraw(canvas);
			// Skipped until onMeasure has built the bitmap, and again after detach has recycled
			// it.
			if(showMirror && this.getChildCount() != 0 && mirrorBitmap != null){
				drawMirror(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mirrorCanvas = null;
		mirrorPaint = null;
		super.onDetachedFromWindow();
		// Recycled after the super call; the null reference lets the next onMeasure allocate a new
		// bitmap and canvas together.
		if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
			mirrorBitmap.recycle();
			mirrorBitmap = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.getChildCount() > 0 && showMirror) {
			View childView = this.getChildAt(0);
			// With a 200 px child, a 55 px mirror and a 10 px margin, the layout becomes 265 px
			// tall at its measured width.
			int measuredHeight = childView.getMeasuredHeight() + mirrorHeight + mirrorMargin;
			int parentMeasureSpecW = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			int parentMeasureSpecH = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
			this.setMeasuredDimension(parentMeasureSpecW, parentMeasureSpecH);
			
			// A bitmap whose height differs from measuredHeight is recycled, so the block below
			// allocates a new one.
			if (mirrorBitmap != null && !mirrorBitmap.isRecycled() && mirrorBitmap.getHeight() != measuredHeight) {
				mirrorBitmap.recycle();
				mirrorBitmap = null;
			}
			if (mirrorBitmap == null) {
				// Sized to the measured width by mirrorHeight and paired with a new canvas that
				// drawMirror draws into.
				mirrorBitmap = Bitmap.createBitmap(getMeasuredWidth(), mirrorHeight, Bitmap.Config.ARGB_8888);
				mirrorCanvas = new Canvas(mirrorBitmap);
			}
		}
	}
	
	public void setMirrorHeight(int h) {
		// Heights under 30 px are rejected with an IllegalArgumentException; an accepted value
		// takes effect at the next layout.
		if (h < 30) {
			throw new IllegalArgumentException("mirror height is to small");
		}
		mirrorHeight = h;
		this.requestLayout();
	}
	
	public void setShowMirror(boolean showMirror){
		this.showMirror = showMirror;
		this.requestLayout();
	}

}
