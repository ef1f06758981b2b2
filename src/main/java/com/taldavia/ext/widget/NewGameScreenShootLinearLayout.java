/*
 * A LinearLayout for the small screenshot items that tracks which child changed focus and paints a
 * focus border over it after the children are drawn. Children added with addView(View) get this
 * layout as their focus listener. The listener records the view, moves the border to the child's
 * border view, and shows or hides the left and right shade images supplied by the enclosing view.
 * When a layout pass finds no focused child, the first child is focused. NewDetailGameButtonGroup
 * reads the selected view to hand focus back to the strip.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ry.gamecenter.tv.R;

public class NewGameScreenShootLinearLayout extends LinearLayout implements View.OnFocusChangeListener {
	/**
	 * Updated on every focus change, including a loss of focus, so it holds the last child whose
	 * focus changed.
	 */
	private View selectedView;
	private BorderPainter border;
	private ImageView leftShade;
	private ImageView rightShade;

	public NewGameScreenShootLinearLayout(Context context) {
		super(context);
		initBorder(context);
	}

	public NewGameScreenShootLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBorder(context);
	}

	public NewGameScreenShootLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBorder(context);
	}

	private void initBorder(Context context) {
		border = new BorderPainter(this, R.drawable.rect_border);
	}

	@Override
	public void addView(View child) {
		child.setOnFocusChangeListener(this);
		super.addView(child);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getFocusedChild() != null) {
			border.draw(canvas);
		}
	}

	public ImageView getLeftShade() {
		return leftShade;
	}

	public ImageView getRightShade() {
		return rightShade;
	}

	public View getmSelectedView() {
		return selectedView;
	}

	/**
	 * Children must implement ViewBorderProvider, and both shades must be set before focus reaches
	 * the end children, since they are used without null checks. With 6 children: focusing index 3
	 * shows the left shade, index 0 hides it, index 5 hides the right shade and index 4 shows it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		selectedView = v;
		border.setFocusedView(((ViewBorderProvider) v).getViewBorder());
		
		if (v.equals(getChildAt(3)) && hasFocus) {
			leftShade.setVisibility(VISIBLE);
		}
				
		if (hasFocus) {
			if (v.equals(getChildAt(getChildCount() - 1))) {
				rightShade.setVisibility(GONE);
				
			}
			if (v.equals(getChildAt(getChildCount() - 2))) {
				rightShade.setVisibility(VISIBLE);
			}
		}
		if (v.equals(getChildAt(0)) && hasFocus) {
			leftShade.setVisibility(GONE);
			
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Selects and focuses the first child when nothing in the strip holds focus.
		if (getFocusedChild() == null) {
			if (getChildAt(0) != null) {
				selectedView = getChildAt(0);
				getChildAt(0).requestFocus();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		getFocusedChild();
	}

	public void setLeftShade(ImageView leftShade) {
		this.leftShade = leftShade;
	}

	public void setRightShade(ImageView rightShade) {
		this.rightShade = rightShade;
	}

	public void setmSelectedView(View selectedView) {
		this.selectedView = selectedView;
	}
}
