/*
 * Acts as a listener on a CrossLayout's page transitions and draws a scaled snapshot of that
 * layout, with a red frame on the page just reached. setCrossLayout must run first, since the
 * offset, drawing and measuring code all read crossLayout. When a transition starts, the old
 * snapshot is recycled. When it ends, a snapshot at scale 0.2 is taken, the view resizes to it and
 * fades in, and the frame is placed on the target page's cell; 500 ms later the view fades out.
 * Progress callbacks move the frame between the start and end corners.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.taldavia.ext.widget.CrossLayout.Page;
import com.ry.gamecenter.tv.R;

/**
 * 画面缩略图和红框
 * {@link com.taldavia.ext.widget.CrossLayoutListener}
 */
public class ThumbView extends View implements CrossLayoutListener {
	private Paint paint;
	private Bitmap thumbBitmap;
	private CrossLayout crossLayout;
	/**
	 * Frame corners in view pixels, padding included; onTransitionProgress interpolates
	 * currentX/currentY between the start and end pairs.
	 */
	private int endX;
	private int endY;
	private int startX;
	private int startY;
    /**
     * 当前的坐标
     */
	private int currentX;
    private int currentY;
    /**
     * 缩放的大小
     */
	private float scale = 0.2f;
	
	public ThumbView(Context context) {
		super(context);
		initPaint();
	}

    /**
     * {@link android.view.View#View(Context, AttributeSet)}
     */
	public ThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public ThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

    /**
     * 计算红色小框的x轴
     */
	private int computeOffsetX(Page page) {

		// Pages form a cross in columns west, centre (main, north, south) and east, and innerX is
		// one column width at snapshot scale. A west page pushes the other columns right by one.
		// Example: a layout 1000 wide gives innerX 200; east is at 400 with a west page and 200
		// without; the centre pages are at 200 or 0; west stays at 0.
		int innerX = (int) (scale * crossLayout.getMeasuredWidth());
		boolean left = crossLayout.getPageView(Page.west) != null;
		int outerX = 0;
        if (page == Page.east) {
            outerX = left ? 2 * innerX : innerX;
        } else if (page == Page.main || page == Page.north
                || page == Page.south) {
            outerX = left ? innerX : 0;
        }

		return outerX;
	}

    /**
     * 计算红色小框的y轴
     */
	private int computeOffsetY(Page page) {
		// Same scheme for the rows north, middle (main, west, east) and south; a north page shifts
		// the lower rows down. A height of 600 gives innerY 120, so south with a north page sits
		// at 240.
		int innerY = (int) (scale * crossLayout.getMeasuredHeight());
		boolean top = crossLayout.getPageView(Page.north) != null;
		int outerY = 0;
        if (page == Page.main || page == Page.west
                || page == Page.east) {
            outerY = top ? innerY : 0;
        } else if (page == Page.south) {
            outerY = top ? 2 * innerY : innerY;
        }
		return outerY;
	}


	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
        // Starts hidden; onTransitionEnd shows it once a snapshot exists.
        setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTransitionStart(Page from, Page to) {
		// With the snapshot gone, onDraw draws nothing and onMeasure falls back to default sizing
		// while the transition runs.
		if (null != thumbBitmap) {
			if (!thumbBitmap.isRecycled()) {
				thumbBitmap.recycle();
			}
			thumbBitmap = null;
		}
	}

	@Override
	public void onTransitionProgress(Page from, Page to, int progress) {

        // 计算矩形框移动的位置
        currentX = (int) (startX + (endX - startX) * progress * 1.0f / (100.0f));
        currentY = (int) (startY + (endY - startY) * progress * 1.0f / (100.0f));
        this.invalidate();
	}

	@Override
	public void onTransitionEnd(Page from, Page to) {
		// requestLayout lets onMeasure resize the view to the new snapshot plus padding.
		thumbBitmap = crossLayout.createSnapshot(scale);
		requestLayout();
        setVisibility(View.VISIBLE);
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
		// Start and end both get the target page's cell here, so the frame is drawn there
		// directly.
		currentX = startX = computeOffsetX(to) + getPaddingLeft();
		currentY = startY = computeOffsetY(to) + getPaddingTop();
		endX = computeOffsetX(to) + getPaddingLeft();
		endY = computeOffsetY(to) + getPaddingTop();
		invalidate();
        // Hides the view 500 ms after the transition ends; a runnable posted by an earlier
        // transition still fires and hides the view on its own schedule.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.INVISIBLE);
                setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            }
        },500);
	}


	@Override
	protected void onDetachedFromWindow() {
		// Recycled but still referenced; onDraw's isRecycled check keeps it from being drawn.
		if (null != thumbBitmap && !thumbBitmap.isRecycled()) {
			thumbBitmap.recycle();
		}
		super.onDetachedFromWindow();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != thumbBitmap && !thumbBitmap.isRecycled()) {
			// Set again on each draw because paint.reset() below clears it.
			paint.setAntiAlias(true);

			//绘制 居中 缩放图片位置
            int thumbX = getMeasuredWidth() - thumbBitmap.getWidth() >> 1;
            int thumbY = (getMeasuredHeight()) - thumbBitmap.getHeight() >> 1;
			canvas.drawBitmap(thumbBitmap, thumbX, thumbY, paint);

			//绘制 红色边框
            paint.reset();
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			// The frame is one page at snapshot scale, e.g. a 1000x600 layout at 0.2 gives
			// 200x120, drawn at the current interpolated corner.
			int bmpWidth = (int) (scale * crossLayout.getMeasuredWidth());
			int bmpHeight = (int) (scale * crossLayout.getMeasuredHeight());

            canvas.drawRect(currentX, currentY, currentX + bmpWidth,
                    currentY + bmpHeight, paint);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no snapshot or no CrossLayout, default View sizing applies; otherwise the view is
		// exactly the snapshot plus padding.
		if (null == thumbBitmap) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (null != crossLayout) {
				setMeasuredDimension(MeasureSpec.makeMeasureSpec(thumbBitmap
						.getWidth()
						+ getPaddingLeft()
						+ getPaddingRight(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(thumbBitmap
                                .getHeight()
                                + getPaddingTop()
                                + getPaddingBottom(), MeasureSpec.EXACTLY));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	public void setCrossLayout(CrossLayout layout) {
		this.crossLayout = layout;
		// Registers this view for the transition callbacks, then requests a layout pass.
		this.crossLayout.addScrollListener(this);
		requestLayout();
	}
}
