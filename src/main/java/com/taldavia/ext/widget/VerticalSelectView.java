/*
 * An AdapterView that stacks every adapter item vertically and keeps the selected item centred by
 * scrolling. Children are built lazily in onLayout when there are none, and both setAdapter and
 * adapter data changes clear them so the next layout builds them again. When an item gains focus
 * it becomes the selection and the view scrolls to centre it with a Scroller. After each layout
 * and scroll, any item that implements FocusProgressListener is told how close it is to the
 * centre.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import unnamed.AppLog;

public class VerticalSelectView extends AdapterView<Adapter> implements View.OnFocusChangeListener, AdapterView.OnItemClickListener{
	
	public static interface FocusProgressListener{
		public void setProgress(int percent);
	}
    
    class AdapterDataObserver extends DataSetObserver{
		@Override
		public void onChanged() {
			// Dropping every child and requesting layout makes onLayout rebuild the list from the
			// adapter.
			clearItems();
		}

		@Override
		public void onInvalidated() {
			
		}
		
	}

	private Adapter adapter;
	private Scroller scroller;
	private AdapterDataObserver dataObserver;
	private int selectedIndex;
	
	public VerticalSelectView(Context context) {
		super(context);
		initView();
	}

	public VerticalSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VerticalSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private ViewGroup.LayoutParams ensureLayoutParams(View view){
		ViewGroup.LayoutParams params = null;
		if((params = view.getLayoutParams()) == null){
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		return params;
	}
	
	private void initView(){
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Asks for focus as soon as the view is created.
		this.requestFocus();
		
		scroller = new Scroller(getContext());
		dataObserver = new AdapterDataObserver();
	}
	
	private void addItemView(View view, int index){
		// Adds the child without an extra layout request of its own and measures it right away, so
		// onLayout can place it in the same pass.
		addViewInLayout(view, index, ensureLayoutParams(view), true);
		measureItem(view);
	}
	
	private void clearItems(){
		// -1 makes getSelectedView return null until fillItems sets the selection again.
		selectedIndex = -1;
		removeAllViewsInLayout();
		requestLayout();
	}
	
	/**
	 * The width is forced to this view's measured width, and the height is left unspecified so
	 * each item keeps its own height.
	 */
	private void measureItem(View view){
		measureChild(view, MeasureSpec.makeMeasureSpec(
				getMeasuredWidth(), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
	}
	
	/**
	 * A view is made for every adapter position at once, with no reuse of old views. Each one
	 * reports focus changes here so that focusing it selects it. Selection starts at the first
	 * item.
	 */
	private void fillItems(){
		if(this.adapter == null || adapter.getCount() == 0)return;
		
		for(int i = 0;i < adapter.getCount();i++){
			View item = adapter.getView(i, null, this);
			item.setOnFocusChangeListener(this);
			addItemView(item, -1);
		}
		selectedIndex = 0;
		requestLayout();
	}
	
	// Progress is 100 at the vertical center of the view and falls to 0 half a view height away.
	private void updateFocusProgress(View view){
		if(view instanceof FocusProgressListener) {
			int viewCenterY = this.getScrollY() + (this.getMeasuredHeight() >> 1);
			int itemCenterY = view.getTop() + (view.getMeasuredHeight() >> 1);
			int distance = Math.abs(itemCenterY - viewCenterY);
			
			if(distance == 0){
				((FocusProgressListener) view).setProgress(100);
			}else if(distance < this.getMeasuredHeight() / 2){
				// Example: view height 600 and distance 150 give 100 - 25 = 75.
				int progress = 100 - (int)((distance * 1.0f / this.getMeasuredHeight()) * 100);
				((FocusProgressListener) view).setProgress(progress);
			}else{
				((FocusProgressListener) view).setProgress(0);
			}
		}
	}
	
	@Override
	public void computeScroll() {
		// Each frame moves the scroll one step and posts another redraw until the Scroller is
		// done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		View selectedView = getSelectedView();
		if(selectedView != null){
			// The selected child is drawn a second time after the others, so it is painted over
			// any neighbour that overlaps it.
			drawChild(canvas, selectedView, getDrawingTime());
		}
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		if(selectedIndex >= 0 && selectedIndex < getChildCount()){
			return getChildAt(selectedIndex);
		}
		
		return null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			for(int i = 0;i < getChildCount();i++){
				// Views are matched by identity; a view that is not a child here changes nothing.
				if(getChildAt(i) == v){
					setSelection(i);
				}
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(this.adapter == null || getAdapter().getCount() == 0){
			return;
		}
		
		if(getChildCount() == 0){
			fillItems();
		}
		
		if(getChildCount() != 0){
			int width = getMeasuredWidth();
			// The first child is placed so that its centre sits on the view's centre. For example,
			// a 600 view and a 100 child give top 250, and the next items follow directly below.
			int top0 = (getMeasuredHeight() >> 1) - (getChildAt(0).getMeasuredHeight() >> 1);
			
			for(int i = 0;i < getChildCount();i++){
				View child = getChildAt(i);
				child.layout(0, top0, width, top0 + child.getMeasuredHeight());
				top0 = top0 + child.getMeasuredHeight();
				updateFocusProgress(child);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		for(int i = 0;i < getChildCount();i++){
			View child = getChildAt(i);
			// Children get this view's own specs; fillItems measures newly added items separately.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		for(int i = 0;i < getChildCount();i++){
			View child = getChildAt(i);
			updateFocusProgress(child);
		}
	}
	
	@Override
	public void setAdapter(Adapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes clear the items.
		if(this.adapter != null){
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		
		this.adapter = adapter;
		if(this.adapter != null){
			this.adapter.registerDataSetObserver(dataObserver);
		}
		
		clearItems();
	}

	@Override
	public void setSelection(int position) {
		if(position >= 0 && position < getChildCount()){
			this.selectedIndex = position;
			View sel = getChildAt(position);
			// Distance from the current scroll to the scroll that centres the item. Example: top
			// 350, height 100, view 600, scroll 0 gives 400 - 300 - 0 = 100.
			int scrollToY = (sel.getTop() + sel.getMeasuredHeight() / 2) - getMeasuredHeight() / 2 - this.getScrollY();
			scroller.startScroll(0, getScrollY(), 0, scrollToY);
			// Applies the first step now; the rest follows through postInvalidate in
			// computeScroll.
			computeScroll();                       
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        AppLog.log("//////");
	}
}
