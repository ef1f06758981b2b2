/*
 * Lays children out as a grid. Each child is measured exactly at its layout params' width and
 * height, the column count is how many of the widest child fit in the inner width, and rows stack
 * at the tallest child's height. Layout fills rows left to right and spreads the leftover width
 * into equal gaps before, between and after the columns. A BorderPainter follows the focused child
 * when that child is a ViewBorderProvider, and it is drawn over the children while the layout
 * holds focus.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays out children at the fixed size of their layout params, left to right in rows, with the
 * spare width shared out between the columns, and draws a border round the focused child.
 */
public class FixBoundLayout extends FrameLayout {
	private BorderPainter border;

	public FixBoundLayout(Context context) {
		super(context);
		init();
	}

	public FixBoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FixBoundLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		border = new BorderPainter(this);
	}

	/**
	 * Gives at least one column, even for a zero-width child or one wider than the inner width.
	 */
	private int columns(int width, int childWidth) {
		int available = width - getPaddingLeft() - getPaddingRight();
		return Math.max(1, childWidth > 0 ? available / childWidth : 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = 0;
		int childHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
			childWidth = Math.max(childWidth, child.getMeasuredWidth());
			childHeight = Math.max(childHeight, child.getMeasuredHeight());
		}
		int rows = 0;
		if (getChildCount() > 0) {
			int cols = columns(width, childWidth);
			// Ceiling division: 7 children in 3 columns give 3 rows.
			rows = (getChildCount() + cols - 1) / cols;
		}
		int height = getPaddingTop() + getPaddingBottom() + rows * childHeight;
		// The width is taken from the spec as is; only the height is resolved against its spec.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		// Here every cell takes the first child's size, whereas measure used the largest child.
		int childWidth = getChildAt(0).getMeasuredWidth();
		int childHeight = getChildAt(0).getMeasuredHeight();
		int cols = columns(r - l, childWidth);
		// Example: inner width 1000 and child width 300 give 3 columns and a gap of (1000 - 900) /
		// 4 = 25, so the columns start 25, 350 and 675 past the left padding.
		int gap = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight() - cols * childWidth) / (cols + 1));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = getPaddingLeft() + gap + (i % cols) * (childWidth + gap);
			int y = getPaddingTop() + (i / cols) * childHeight;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
		// Refreshes the border after layout, since the focused child may have moved.
		View focused = getFocusedChild();
		if (focused instanceof ViewBorderProvider) {
			border.setFocusedView(((ViewBorderProvider) focused).getViewBorder());
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// child is the direct child that holds focus, which may be an ancestor of the view that is
		// focused.
		if (child instanceof ViewBorderProvider) {
			border.setFocusedView(((ViewBorderProvider) child).getViewBorder());
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The border shows only while focus is inside this layout.
		if (hasFocus()) {
			border.draw(canvas);
		}
	}
}
