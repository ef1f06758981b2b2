/*
 * Arranges five full-size page containers in a cross around a main page and moves between them by
 * scrolling the whole layout, driven by D-pad and Back keys. Key presses go first to the focused
 * child; only when focus cannot move inside the current page does handleKeyEvent pick the
 * neighbouring page. The first press toward a side page nudges toward it and springs back, and the
 * next press the same way scrolls to it. One OverScroller and the state field are shared by the
 * nudge, the spring-back and the page scroll, and computeScroll advances all three and calls
 * onScrollSettled when the scroller finishes. Listeners get start, percent-progress and end
 * callbacks for page scrolls, and fragments queued with setFragments are committed into page
 * containers once the layout is attached.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.ry.gamecenter.tv.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 交叉视图
 * <p/>
 * 1、里外视图之间的导航
 * 2、视图滚动事件监听
 * 3、焦点监控
 */
public class CrossLayout extends ViewGroup {

    private static final String logTag = CrossLayout.class.getSimpleName();

    /* 当前页 */
    private Page currentPage;
    /* 上一页 */
    private Page previousPage;
    /* 滚动辅助器 */
    private OverScroller scroller;
    /* 在主线程上回调滚动进度 */
    private Handler handler;
    /* 上次试探滚动的方向 */
    private int scrollDirection;
    /* 焦点请求状态 */
    private int state = 1000;
    /**
     * State runs NONE to SCROLL_NOT_TO (nudge out) to SCROLL_BACK (return to origin) to NONE, or
     * NONE to FOCUS_DISPATCH (page scroll) to NONE; the initial value 1000 is STATE_NONE.
     */
    private final int STATE_NONE = 1000, STATE_SCROLL_NOT_TO = 1001, STATE_FOCUS_DISPATCH = 1002,
            STATE_SCROLL_BACK = 1003;
    /**
     * Exact specs of the measured size minus padding, saved by onMeasure so addView can measure a
     * child added while measuring.
     */
    private int widthMeasureSpec, heightMeasureSpec;
    private boolean inMeasurePass;
    /* 最近一次按键方向 */
    private int pendingDirection;
    /* 所有滚动事件监听 */
    private List<CrossLayoutListener> scrollListeners;

    /* fragments支持 和 类型 */
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Fragments and their target pages waiting to be committed, kept index-aligned;
     * commitFragments drains matching pairs from the front.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<Page> fragmentPages;

    /**
     * Describes the running page scroll for the progress runnable; set to null when a page scroll
     * ends with no listeners registered.
     */
    private ScrollTransition scrollTransition;

    public CrossLayout(Context context) {
        super(context);
        init();
    }


    public CrossLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CrossLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Walks up the parent chain from child and returns the first PageView met, which may be child
     * itself; the walk gives null on reaching this layout or a parent that is not a View, so views
     * outside any page yield null.
     */
    private View findPageView(View child) {
        View view = child;
        while (view != this && view != null && view instanceof View) {
            if (view instanceof PageView)
                return view;
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                view = null;
            }
        }
        return null;
    }

    /**
     * Main reaches all four side pages; a side page reaches only main, by the key pointing back
     * toward the centre, e.g. west with FOCUS_RIGHT. Any other pairing, such as west with
     * FOCUS_UP, gives null, which handleKeyEvent treats as a dead end and swallows.
     */
    private Page findAdjacentPage(final Page page, int direction) {
        if (page == Page.main) {
            switch (direction) {
                case View.FOCUS_LEFT:
                    return Page.west;
                case View.FOCUS_UP:
                    return Page.north;
                case View.FOCUS_RIGHT:
                    return Page.east;
                case View.FOCUS_DOWN:
                    return Page.south;
            }
            return null;
        }
        return (page == Page.west && direction == View.FOCUS_RIGHT) ? Page.main :
                (page == Page.north && direction == View.FOCUS_DOWN) ? Page.main :
                        (page == Page.east && direction == View.FOCUS_LEFT) ? Page.main :
                                (page == Page.south && direction == View.FOCUS_UP) ? Page.main :
                                        null;
    }


    /**
     * 页面
     */
    class PageView extends FrameLayout {

        public PageView(Context context) {
            super(context);
        }
    }


    private void init() {
        handler = new Handler(getContext().getMainLooper());
        scroller = new OverScroller(getContext(), new DecelerateInterpolator(1.5f));

        currentPage = Page.main;
        previousPage = currentPage;
        scrollListeners = new ArrayList<CrossLayoutListener>();
        // 创建默认的五个区
        Page[] pages = Page.values();
        // One empty PageView per Page value, in declaration order, added with addViewInLayout so
        // no layout request fires per child; a single requestLayout follows.
        for (Page p : pages) {
            this.addViewInLayout(createPageView(p), -1, generateDefaultLayoutParams(), true);
        }
        this.requestLayout();

    }

    /**
     * Starts a nudge of 10% of the layout size from (0,0), e.g. 192 px left for a 1920 px width;
     * handleKeyEvent reaches this only from the main page, where the scroll position is the
     * origin. onScrollSettled later brings the view back to the origin.
     */
    private void scrollToDirection(int direction) {
        state = STATE_SCROLL_NOT_TO;
        // Saved so the next press in the same direction scrolls to the page instead of nudging
        // again.
        scrollDirection = direction;
        int nudgePercent = 10;
        if (View.FOCUS_LEFT == direction) {
            scroller.startScroll(0, 0, -(int) (getMeasuredWidth() * (nudgePercent / 100.0)), 0);
        } else if (View.FOCUS_RIGHT == direction) {
            scroller.startScroll(0, 0, (int) (getMeasuredWidth() * (nudgePercent / 100.0)), 0);
        } else if (View.FOCUS_UP == direction) {
            scroller.startScroll(0, 0, 0, -(int) (getMeasuredHeight() * (nudgePercent / 100.0)));
        } else if (View.FOCUS_DOWN == direction) {
            scroller.startScroll(0, 0, 0, (int) (getMeasuredHeight() * (nudgePercent / 100.0)));
        }
        // Runs the first scroll step at once rather than waiting for the next draw.
        computeScroll();
    }

    /**
     * Depth-first search for the first child that is focusable in both normal and touch mode. The
     * loop stops once a nested group has taken the focus.
     */
    private void focusFirstChild(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).isFocusable() && container.getChildAt(i).isFocusableInTouchMode()) {
                container.getChildAt(i).requestFocus();
                break;
            } else if (container.getChildAt(i) instanceof ViewGroup) {
                this.focusFirstChild((ViewGroup) container.getChildAt(i));
                if (container.getChildAt(i).hasFocus())
                    break;
            }
        }
    }

    /**
     * Called only for ACTION_DOWN keys that normal dispatch did not consume; true swallows the
     * key, false leaves it to the framework.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        boolean ret = false;
        int direction;
        direction = keyCodeToDirection(event);

        // Back leaves a side page for main; on main it is not handled here and returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (currentPage != Page.main) {
                this.scrollToPage(Page.main);
                ret = true;
            }
        } else if (direction != 0 && state == STATE_NONE) {
            pendingDirection = direction;
            // 焦点无法在当前页内移动时，切换到相邻页
            if (!canMoveFocus(direction)) {
                Page page = findAdjacentPage(currentPage, direction);
                if (page == null)
                    ret = true;
                else if (page == Page.main || scrollDirection == direction) {
                    scrollToPage(page);
                    ret = true;
                }
                else if (this.getPageView(page) == null) {
                    ret = true;
                } else {
                    this.scrollToDirection(direction);
                    ret = true;
                }
            }

        } else if (state == STATE_SCROLL_NOT_TO || state == STATE_SCROLL_BACK) {
            // 滚动完成前的所有按键都无效
            ret = true;
        } else if (state == STATE_FOCUS_DISPATCH)
            ret = true;
        return ret;
    }

    /**
     * Maps the four D-pad keys to View focus directions; any other key gives 0, which
     * handleKeyEvent treats as no direction.
     */
    private int keyCodeToDirection(KeyEvent event) {
        int direction;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            default:
                direction = 0;
                break;
        }
        return direction;
    }

    /**
     * The Page is stored as the view id, which fragments use as their container id, and as the
     * tag, which onLayout and getPageView compare by identity.
     */
    private View createPageView(Page p) {
        View v = new PageView(getContext());
        v.setId(p.getId());
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v.setTag(p);
        return v;
    }

    /**
     * Does nothing until the layout has a window token and both queues hold entries, so a
     * setFragments call made before attachment is retried from onMeasure.
     */
    private void commitFragments() {
        if (this.getWindowToken() == null || fragmentPages == null
                || fragmentPages.size() == 0 || fragments == null || fragments.size() == 0)
            return;
        android.support.v4.app.FragmentTransaction trans = fragmentManager.beginTransaction();
        {
            Iterator<Fragment> iterFragment = fragments.iterator();
            Iterator<Page> iterPage = fragmentPages.iterator();
            Page page;
            // Pairs fragments and pages in queue order and stops at the shorter queue; each
            // committed pair is removed so it is not added twice.
            while (iterFragment.hasNext() && iterPage.hasNext()) {
                Fragment f = iterFragment.next();
                page = iterPage.next();
                int id = page.getId();
                String tag = "CrossLayout_Fragment#" + id;
                // A fragment already placed under this page's tag is removed in the same
                // transaction, so repeated calls for one page replace rather than stack.
                Fragment existing = fragmentManager.findFragmentByTag(tag);
                if (existing != null)
                    trans.remove(existing);

                trans.add(id, f, tag);
                iterFragment.remove();
                iterPage.remove();
            }
        }
        trans.commit();
        // Runs the transaction now rather than on a later main-loop pass, so its views can be in
        // place for the measuring that follows in onMeasure.
        fragmentManager.executePendingTransactions();
        if (fragments.size() > 0)
            this.requestLayout();
    }

    /**
     * Returns false when a focus search from the focused view finds nothing or lands in another
     * page, meaning the key should switch pages; with no focused view it returns true and no page
     * switch happens.
     */
    private boolean canMoveFocus(int direction) {
        boolean ret = true;
        View focus = this.findFocus();
        if (focus != null) {
            View next = focus.focusSearch(direction);
            if (next == null) {
                ret = false;
            } else {
                View pageCurrent = findPageView(focus);
                View pageTo = findPageView(next);
                Log.e(">>>>", "current:" + pageCurrent + "     next:" + pageTo);

                if (pageCurrent != pageTo) {
                    ret = false;
                }
            }

        }
        return ret;
    }

    /**
     * Called from computeScroll whenever the scroller is finished, which includes every later
     * draw, so in state NONE it does nothing.
     */
    private void onScrollSettled() {
        if (state == STATE_SCROLL_NOT_TO) {
            // Nudge finished: scroll from the current offset back to (0,0), e.g. from -192 by
            // +192.
            scroller.startScroll(getScrollX(), getScrollY(), 0 - getScrollX(),
                    0 - getScrollY());
            computeScroll();
            state = STATE_SCROLL_BACK;
        } else if (state == STATE_FOCUS_DISPATCH) {
            state = STATE_NONE;
            if (scrollListeners.size() > 0) {
                Iterator<CrossLayoutListener> iterator = scrollListeners.iterator();
                while (iterator.hasNext()) {
                    CrossLayoutListener next = iterator.next();
                    next.onTransitionEnd(previousPage, currentPage);
                }
            } else {
                scrollTransition = null;
                ViewGroup pageView = (ViewGroup) getPageView(currentPage);
                if (pageView != null) {
                    this.focusFirstChild(pageView);
                }
            }
        } else if (state == STATE_SCROLL_BACK) {
            state = STATE_NONE;
        }
    }

    /**
     * Aborting first drops any nudge in flight so its end cannot run the spring-back branch; an
     * empty or non-visible target leaves state NONE and the current page unchanged.
     */
    private void scrollToPage(Page page) {
        scroller.abortAnimation();
        state = STATE_FOCUS_DISPATCH;
        View pageView = getPageView(page);
        if (pageView == null
                || pageView.getVisibility() != View.VISIBLE) {
            state = STATE_NONE;
        } else {
            // 决定滚动起点和终点
            scrollTransition = new ScrollTransition();
            scrollTransition.startX = getScrollX();
            scrollTransition.startY = getScrollY();
            // Targets are the page's laid-out position: with a 1920 px width, main to west scrolls
            // from 0 to -1920, so distanceX is 1920 and distanceY 0.
            scrollTransition.distanceX = Math.abs((int) pageView.getX() - getScrollX());
            scrollTransition.distanceY = Math.abs(((int) pageView.getY()) - getScrollY());
            scrollTransition.fromPage = currentPage;
            scrollTransition.toPage = page;
            scrollTransition.progress = 0;
            // 抛前事件
            for (CrossLayoutListener l : scrollListeners) {
                l.onTransitionStart(currentPage, page);
            }
            // Updated before the scroll starts, so Back and the next key handling already see the
            // destination page.
            previousPage = currentPage;
            currentPage = page;
            scrollDirection = 0;
            scroller.startScroll(getScrollX(), getScrollY(),
                    (int) pageView.getX() - getScrollX(), (int) pageView.getY() - getScrollY());
            computeScroll();
        }

    }

    /**
     * One page scroll: start offsets, absolute distance on each axis and the last percentage sent
     * to listeners.
     */
    class ScrollTransition {
        Page fromPage;
        Page toPage;
        int startX, startY, distanceX, distanceY, progress;
    }

    /**
     * Progress is computed in a runnable posted to the main thread, so it re-checks state and
     * transition, which may have ended by the time it runs.
     */
    private void postScrollProgress() {
        if (state == STATE_FOCUS_DISPATCH) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollListeners.size() <= 0 || scrollTransition == null
                            || state != STATE_FOCUS_DISPATCH) {
                        return;
                    }
                    int done, total;
                    // Measures along X unless distanceX is 0, then along Y; e.g. currX -960 from
                    // start 0 over 1920 gives 50.
                    if (scrollTransition.distanceX == 0) {
                        done = Math.abs(scroller.getCurrY() - scrollTransition.startY);
                        total = scrollTransition.distanceY;
                    } else {
                        done = Math.abs(scroller.getCurrX() - scrollTransition.startX);
                        total = scrollTransition.distanceX;
                    }
                    scrollTransition.progress = (int) ((done * 1f * 100) / total);

                    for (CrossLayoutListener l : scrollListeners) {
                        l.onTransitionProgress(scrollTransition.fromPage, scrollTransition.toPage, scrollTransition.progress);
                    }
                }
            });
        }
    }

    // / ***********************************************************************************/
    // / Public
    // / ***********************************************************************************/
    public enum Page {
        /**
         * Each value's resource id becomes its PageView's id, and declaration order fixes the
         * child order built in init.
         */
        main(R.id.page_main), west(R.id.page_west), south(R.id.page_south), north(
                R.id.page_north), east(R.id.page_east);

        int resId = -1;

        private Page(int resId) {
            this.resId = resId;
        }

        public int getId() {
            return resId;
        }
    }

    /**
     * Draws the whole cross into one scaled bitmap; the canvas starts as a 3 by 3 grid of page
     * sizes and loses a column or row for each empty side page, while left and top shift the
     * drawing by one scaled page so west and north land at 0.
     */
    public Bitmap createSnapshot(float scale) {
        if (scale < 0.1f) {
            scale = 0.10f;
        }
        int top = 0, left = 0, w, h;
        w = 3 * getMeasuredWidth();
        h = 3 * getMeasuredHeight();
        left = (int) (getMeasuredWidth() * scale);
        top = (int) (getMeasuredHeight() * scale);

        if (getPageView(Page.west) == null) {
            w -= getMeasuredWidth();
            left = 0;
        }
        if (getPageView(Page.east) == null) {
            w -= getMeasuredWidth();
        }
        if (getPageView(Page.north) == null) {
            h -= getMeasuredHeight();
            top = 0;
        }
        if (getPageView(Page.south) == null) {
            h -= getMeasuredHeight();
        }

        // With 1920 by 1080 pages, all sides present and scale 0.2, the bitmap is 1152 by 648 and
        // the offset 384, 216; the compound assignment truncates to int.
        w *= scale;
        h *= scale;
        Bitmap bits = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bits);
        Matrix m = new Matrix();
        // preScale after preTranslate means points are scaled first, so x = -1920 maps to -384 +
        // 384 = 0.
        m.preTranslate(left, top);
        m.preScale(scale, scale);
        canvas.setMatrix(m);
        // The side pages lie outside the padding area, so its default clip is lifted while drawing.
        setClipToPadding(false);
        this.draw(canvas);
        setClipToPadding(true);
        return bits;
    }

    /**
     * 取得指定页面View。
     *
     * @param page 待获取的页面
     * @return 指定页面，如果是空白页则返回null
     */
    public View getPageView(Page page) {
        // Matches the tagged child by identity and returns it only if it holds at least one view;
        // the ViewGroup cast is reached only for tagged children, which in this class are the
        // PageViews from createPageView.
        for (int i = 0, len = this.getChildCount(); i < len; i++) {
            if (this.getChildAt(i).getTag() == page
                    && ((ViewGroup) this.getChildAt(i)).getChildCount() > 0)
                return this.getChildAt(i);
        }
        return null;
    }

    /**
     * Arrays must have equal length so the queues stay index-aligned; entries are appended to any
     * still pending and the latest manager replaces an earlier one. The commit happens now if
     * attached, otherwise during a later onMeasure.
     */
    public void setFragments(android.support.v4.app.FragmentManager fragmentmanager,
                             Fragment[] fragments, Page[] pages) {
        if (fragments.length != pages.length)
            throw new IllegalArgumentException("the size of the fragment and types must be same");
        this.fragmentManager = fragmentmanager;
        if (this.fragmentPages == null)
            this.fragmentPages = new ArrayList<Page>();
        if (this.fragments == null)
            this.fragments = new ArrayList<Fragment>();
        for (Fragment fragment : fragments) {
            this.fragments.add(fragment);
        }
        for (Page page : pages) {
            this.fragmentPages.add(page);
        }

        this.commitFragments();
    }

    public void addScrollListener(CrossLayoutListener l) {
        // Listeners are called in registration order for start, progress and end.
        scrollListeners.add(l);
    }

    // / ***********************************************************************************/
    // / Overrides
    // / ***********************************************************************************/
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // While onMeasure commits fragments, a child is added without a new layout request and
        // measured at once with the stored exact specs; at other times the normal path runs.
        if (inMeasurePass) {
            this.addViewInLayout(child, index, params);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        } else
            super.addView(child, index, params);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            this.postInvalidate();
            postScrollProgress();
        }

        if (scroller.isFinished()) {
            this.onScrollSettled();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Only ACTION_DOWN reaches handleKeyEvent, and only after normal dispatch to the focused
        // child declines it; key-up events pass straight through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View focused = this.getFocusedChild();
            Log.d(logTag, "FocusedChild is: " + focused);
            ret = super.dispatchKeyEvent(event);
            ret = ret || this.handleKeyEvent(event);
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int w, h;
        w = r - l;
        h = b - t;
        for (int i = 0; i < childCount; i++) {
            if (this.getChildAt(i).getTag() == Page.main) {
                this.getChildAt(i).layout(0, 0, w, h);
            } else if (this.getChildAt(i).getTag() == Page.west) {
                this.getChildAt(i).layout(0 - w, 0, 0, h);
            } else if (this.getChildAt(i).getTag() == Page.south) {
                this.getChildAt(i).layout(0, 0 + h, w, h + h);
            } else if (this.getChildAt(i).getTag() == Page.north) {
                this.getChildAt(i).layout(0, 0 - h, w, 0);
            } else if (this.getChildAt(i).getTag() == Page.east) {
                this.getChildAt(i).layout(0 + w, 0, w + w, h);
            }
        }
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        // Takes the size the parent offers, with 0 as default, and builds exact specs of that size
        // minus padding, used for every page and for views added during the commit.
        setMeasuredDimension(getDefaultSize(0, wms), getDefaultSize(0, hms));
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight(), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop()
                - getPaddingBottom(), MeasureSpec.EXACTLY);
        // Flag lets addView measure fragment views added during this commit; the pages are
        // measured after it, so a fragment view added to a page is measured with it.
        inMeasurePass = true;
        this.commitFragments();
        inMeasurePass = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are not measured.
            if (child.getVisibility() != GONE) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
