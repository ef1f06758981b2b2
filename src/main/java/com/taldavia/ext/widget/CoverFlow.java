/*
 * Adapter-backed view group that stacks every adapter item at its top-left corner and draws the
 * selected one above the rest. Children are built lazily: setAdapter and any data change clear
 * them and request a layout, and the next onLayout asks the adapter for a fresh view for each
 * position, then adds and measures it. Static transformations are enabled, so each child gets a
 * matrix transformation, which is reset to identity on every draw. setSelection and onFocusChange
 * do nothing, and getSelectedView returns null.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.AdapterView;

public class CoverFlow extends AdapterView<Adapter> implements View.OnFocusChangeListener {

	private Adapter adapter;
	private AdapterObserver dataSetObserver;
	private int selectedIndex;

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context) {
		super(context);
		init();
	}

	/**
	 * Keeps a child's own layout params and supplies wrap-content params only when it has none.
	 */
	private ViewGroup.LayoutParams getChildLayoutParams(View child) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	/**
	 * Enables the static transform and custom drawing order hooks below, and creates the data
	 * observer that setAdapter registers.
	 */
	private void init() {
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
		dataSetObserver = new AdapterObserver();
	}

	private void addChild(View child, int index) {
		addViewInLayout(child, index, getChildLayoutParams(child), true);
		measureChildView(child);
	}

	private void clearViews() {
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * Width is forced to this view's measured width, while height is left unspecified so the child
	 * takes its natural height.
	 */
	private void measureChildView(View child) {
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				MeasureSpec.UNSPECIFIED);
		measureChild(child, widthMeasureSpec, heightMeasureSpec);
	}

	private void addAllViews() {
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convert view is passed, so nothing is recycled; views are appended in adapter
			// order.
			final View child = adapter.getView(i, null, this);
			child.setOnFocusChangeListener(this);

			addChild(child, -1);
		}

		// Reset to the first item after each rebuild.
		selectedIndex = 0;
		requestLayout();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	// Draws the selected child last so that it stays on top of its neighbours
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// With five children and selectedChild 1, passes 0 to 4 draw children 0, 4, 3, 2, 1: those
		// after the selection go in reverse and the selected one comes last. A negative value
		// leaves the order unchanged.
		int selectedChild = getSelectedItemPosition() - getFirstVisiblePosition();

		Log.e("TAG: ", "selected index: " + selectedChild + "  getChildDrawingOrder: " + i);

		if (selectedChild >= 0) {
			if (i == childCount - 1) {
				i = selectedChild;
			} else if (i >= selectedChild) {
				i = childCount - 1 - (i - selectedChild);
			}
		}

		return i;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Clearing gives an identity matrix, and returning true tells the framework to apply it.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		return true;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// With no adapter or no items nothing is built, and existing children are not laid out
		// again.
		if (adapter == null || getAdapter().getCount() == 0) {
			return;
		}

		// Children are missing only after clearViews, so the rebuild happens here on demand.
		if (getChildCount() == 0) {
			addAllViews();
		}

		if (getChildCount() == 0) {
			return;
		}

		// Every child sits at the top left at its measured size.
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Here children get this view's incoming specs, unlike the exact-width spec used when they
		// are first added.
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregistering the old adapter first stops its later changes from clearing this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}

		this.adapter = adapter;

		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}

		// Dropping the children makes the next layout rebuild from the new adapter, or leaves the
		// view empty when the adapter is null.
		clearViews();
	}

	@Override
	public void setSelection(int position) {

	}

	class AdapterObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// Any data change discards all children, so the next layout rebuilds them from the
			// adapter.
			clearViews();
		}

		@Override
		public void onInvalidated() {

		}

	}
}
