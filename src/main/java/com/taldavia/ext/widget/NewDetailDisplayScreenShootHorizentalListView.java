/*
 * A horizontal adapter view that creates one child per adapter item on its first layout, lines
 * them up left to right, and scrolls so the focused child sits in the middle. When a child gains
 * focus, onFocusChange calls setSelection. setSelection starts a Scroller animation that
 * computeScroll drives, and it moves a BorderPainter onto that child's border view, so every child
 * must implement ViewBorderProvider. A data change on the adapter calls reset, which removes all
 * children and requests layout so that onLayout repopulates. Optional left and right shade images
 * are shown or hidden as focus reaches the ends of the row.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Scroller;

import com.ry.gamecenter.tv.R;

public class NewDetailDisplayScreenShootHorizentalListView extends AdapterView<Adapter> implements View.OnFocusChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Drawn over the children in dispatchDraw; its target view is updated in setSelection and
     * onMeasure.
     */
    private BorderPainter border;
    private ImageView leftShade;
    private ImageView rightShade;

    private Adapter adapter;
    private Scroller scroller;
    private DataSetObserver dataObserver;

    /**
     * Index the caller wants focused when layout finds no focused child; it stays 0 unless the
     * setter is used, and focus changes never update it.
     */
    private int focusIndex;

    /**
     * -1 after reset, 0 after populate, then the index of the child that last gained focus.
     */
    private int selectedIndex;

    public NewDetailDisplayScreenShootHorizentalListView(Context context) {
        super(context);
        init();
    }

    public NewDetailDisplayScreenShootHorizentalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewDetailDisplayScreenShootHorizentalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Keeps a child's own layout params and falls back to wrap_content both ways, so
     * addViewInLayout always receives params.
     */
    private LayoutParams layoutParamsOf(View child) {
        LayoutParams lp = child.getLayoutParams();
        if (null == lp) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    /**
     * Runs from every constructor, so dataObserver exists before setAdapter registers it.
     */
    private void init() {
        scroller = new Scroller(getContext());
        dataObserver = new AdapterDataObserver();
        border = new BorderPainter(this, R.drawable.rect_border);
    }

    /**
     * Attach child into self<br/>
     * <br/>
     * param child<br/>
     * param index<br/>
     */
    private void attachChild(View child, int index) {
        // Passing true prevents a new layout request, which matters because populate runs inside
        // onLayout; index -1 appends the child at the end.
        addViewInLayout(child, index, layoutParamsOf(child), true);
        measureWrapped(child);
    }

    /** Reset list to initial status including adapter data changed */
    private void reset() {
        // With no children left, the next onLayout calls populate again.
        selectedIndex = -1;
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Measures the child with unspecified mode in both directions, so it has a measured size
     * before onLayout positions it.
     */
    private void measureWrapped(View child) {
        // measurement
        measureChild(child, MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Builds a fresh view for every adapter position without reusing old views, makes this the
     * focus listener of each one, and then links neighbours by id.
     */
    private void populate() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            child.setOnFocusChangeListener(this);
            attachChild(child, -1);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View current = getChildAt(i);
            View next = null;
            if (i + 1 < getChildCount()) {
                next = getChildAt(i + 1);
            }

            // With 3 children this links 0 and 1, and 1 and 2, so D-pad left and right step
            // between adjacent items; the ids come from each child, so they must differ.
            if (null != next) {
                current.setNextFocusRightId(next.getId());
                next.setNextFocusLeftId(current.getId());
            }
        }
        selectedIndex = 0;
        requestLayout();
    }

    /**
     * Also called straight from setSelection; while the scroller runs, each step applies the
     * current offset and posts another invalidate so the animation continues.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null == adapter || adapter.isEmpty() || getSelectedView() == null) {
            return;
        }

        border.draw(canvas);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    public int
            getIndexOfFocusSmallScreenshootInParent() {
        return focusIndex;
    }

    @Override
    public View getSelectedView() {
        // Out-of-range indexes, including the -1 set by reset, give null.
        return selectedIndex >= 0 && selectedIndex < getChildCount() ? getChildAt(selectedIndex) : null;
    }

    /**
     * Only gaining focus is handled. The matching child is selected and the listener is told its
     * index with id 0. The shade checks repeat for every i but always give the same result: for 5
     * children, focusing child 1 shows the left shade, child 0 hides it, child 4 hides the right
     * shade and child 3 shows it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == v) {
                    setSelection(i);
                    if (getOnItemSelectedListener() != null) {
                        getOnItemSelectedListener().onItemSelected(NewDetailDisplayScreenShootHorizentalListView.this, v, i, 0L);
                    }
                }
                if (v.equals(getChildAt(1)) && hasFocus && leftShade != null) {

                    leftShade.setVisibility(VISIBLE);
                }

                if (v.equals(getChildAt(getChildCount() - 1)) && hasFocus && rightShade != null) {
                    rightShade.setVisibility(GONE);
                }

                if (v.equals(getChildAt(getChildCount() - 2)) && rightShade != null) {
                    if (hasFocus) {
                        rightShade.setVisibility(VISIBLE);
                    }
                }
                if (v.equals(getChildAt(0)) && hasFocus && leftShade != null) {
                    leftShade.setVisibility(GONE);
                }
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Populates lazily on the first layout after a reset, then places children edge to edge with
     * no spacing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null == adapter || getAdapter().getCount() == 0) {
            return;
        }

        if (getChildCount() == 0) {
            populate();
        }
        // if there is still no child, return here
        if (getChildCount() == 0) {
            return;
        }

        // For a width of 1000 and a first child 200 wide, x starts at 400, so the first child is
        // centered; every child uses the y derived from the first child's height.
        int halfWidth = getMeasuredWidth() >> 1;
        int halfHeight = getMeasuredHeight() >> 1;
        View firstChild = getChildAt(0);
        int x = halfWidth - (firstChild.getMeasuredWidth() >> 1);
        int y = halfHeight - (firstChild.getMeasuredHeight() >> 1);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // without a focused child, focus the remembered index, else the first child
        if (getFocusedChild() == null) {
        	// A focusIndex past the last child gives null here and falls back to the first child.
        	if(getChildAt(focusIndex) != null){
        		getChildAt(focusIndex).requestFocus();
        	}else if(getChildAt(0) != null){
        		getChildAt(0).requestFocus();
        	}
        	
        }
    }

    /**
     * Each child is remeasured with this view's own specs; afterwards the focused child is cast to
     * ViewBorderProvider, so it must implement that interface.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // measure children first
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        if (null != getFocusedChild()) {
            border.setFocusedView(((ViewBorderProvider) getFocusedChild()).getViewBorder());
        }
    }

    /**
     * Moves the observer from the old adapter to the new one, so only the current adapter triggers
     * reset; it resets even for null to clear the children.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (null != this.adapter) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (null != this.adapter) {
            this.adapter.registerDataSetObserver(dataObserver);

        }
        reset();
    }

    public void setIndexOfFocusSmallScreenshootInParent(int indexOfFocusSmallScreenshootInParent) {
        focusIndex = indexOfFocusSmallScreenshootInParent;
    }

    public void setLeftShade(ImageView leftShade) {
        this.leftShade = leftShade;
    }

    public void setRightShade(ImageView rightShade) {
        this.rightShade = rightShade;
    }

    /**
     * Out-of-range positions are ignored.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }

        selectedIndex = position;
        View child = getChildAt(position);
        // This is how far the child's center lies from the view's visible center; for example,
        // left 600, width 200, view width 1000 and scrollX 0 give 600 + 100 - 500 - 0 = 200, so
        // the scroller runs from 0 to 200.
        int dist = child.getLeft() + (child.getMeasuredWidth() / 2) - (getMeasuredWidth() / 2) - getScrollX();
        scroller.startScroll(getScrollX(), 0, dist, 0);
        // Starts the computeScroll and postInvalidate loop that carries the animation.
        computeScroll();

        border.setFocusedView(((ViewBorderProvider) child).getViewBorder());
        invalidate();
    }

    /**
     * onChanged rebuilds the list through reset; onInvalidated leaves everything as it is.
     */
    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
        }
    }
}
