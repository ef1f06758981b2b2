/*
 * Builds a two-pane browsing screen for D-pad navigation: a scrollable column of category entries
 * on the left and a four-column game grid on the right, with a count label and top and bottom
 * fading shades over the list. Each key goes first through LinkageView.dispatchKeyEvent, which
 * decides when a press crosses between the panes, and then to the focused pane. The panes share
 * the flags atLeftColumn, atTopRow, atBottomRow and allowKeyMove, and use them to swallow the key
 * that has just crossed an edge. Focusing a new category stores its tag data and, after a 500 ms
 * debounce, reports it through Callback.onCategorySelected. Selecting a grid item updates the
 * flags, the count label and the border painter, and scrolls long grids one row at a time.
 * Clicking an item opens the game.
 */
package com.taldavia.ext.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameCategoryHolder;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.download.DownloadInstaller;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

import java.util.ArrayList;
import java.util.Stack;

import unnamed.NetworkUtils;

/**
 * Custom view to build all games page layout.
 */
public class LinkageView extends FrameLayout {
    private static final String TAG = LinkageView.class.getSimpleName();

    /**
     * Column count used for the grid and for every position-to-row calculation below, where row =
     * position / 4.
     */
    private static final int GRID_COLUMNS = 4;

    /**
     * Row threshold: grids with fewer rows than this never scroll row by row in onItemSelected,
     * and isRowPageEnd uses it as the page length.
     */
    private static final int GRID_ROWS = 5;

    //which category is focused
    private View focusedCategory;

    //record previous focused category
    private View previousCategory;

    /**
     * Set in CategoryPanel.onFocusChange; the outer up-key handling uses it to let the top grid
     * row hand focus back to the category list.
     */
    private boolean isFirstCategory;

    private boolean isLastCategory;

    //selected game position in the grid
    private int selectedPosition;
    //left column flag
    private boolean atLeftColumn;

    //top row flag
    private boolean atTopRow;

    //bottom row flag
    private boolean atBottomRow;

    //selected category position
    private int categoryPosition;

    //selected category data unique identifier
    private String categoryId;

    private String categoryName;

    /**
     * Top edge of the last focused category inside the category container, read by
     * ListPanel.executeKeyEvent to decide on an extra scroll step.
     */
    private int categoryTop;

    /**
     * One category row height in pixels; ListPanel scrolls by this amount when the focused
     * category nears an edge.
     */
    private int categoryHeight;

    /**
     * Height of five categories plus the list padding, set in initLayout;
     * ListPanel.executeKeyEvent compares categoryTop against it.
     */
    private int visibleCategoryHeight;

    /**
     * Category ids waiting for the debounced switch message; only the top entry is ever used, and
     * the rest are discarded.
     */
    private Stack<String> pendingCategoryIds = new Stack<String>();

    /**
     * Debounces category switches. Every focus change pushes an id and queues a message 500 ms
     * later in place of the one still queued. The message takes the newest id and clears the
     * stack, so only the last category the user stopped on is reported.
     */
    private Handler pendingSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Position and name come from the fields as they stand when the message arrives, so
            // they match the category focused most recently, not necessarily the one that queued
            // the message.
            switch (message.what) {
                case 0:
                    if (!pendingCategoryIds.empty()) {
                        String categoryId = pendingCategoryIds.pop();
                        pendingCategoryIds.clear();
                        EventTracer.trackEventDetail(getContext(), "switchAllGameList_AllGame", categoryName, null, null, null);
                        callback.onCategorySelected(categoryPosition, categoryId);
                    }
                    break;
            }
        }
    };

    //rapid keyDown event declare
    private boolean rapidKeyScroll = false;

    /**
     * Child of listPanel that stacks the category views; it is the focus-change listener for every
     * category added by setCategories.
     */
    private CategoryPanel categoryContainer;
    private ListPanel listPanel;
    private GridPanel gameGrid;

    /**
     * Both painters are created by the inner panels' constructors, not here, so they are set only
     * after initLayout has built those panels.
     */
    private BorderPainter gridBorder;
    private BorderPainter categoryHighlight;
    /**
     * True while the grid should own focus; restoreFocus uses it to put focus back on the grid
     * after focusing a category.
     */
    private boolean gridFocused;

    private ImageView topShade;
    private ImageView bottomShade;
    private TextView countText;

    private int scrollPanelWidth;
    private int listPanelWidth;
    private int gridPanelWidth;
    private int gridPanelHeight;
    private int gridPadding;
    private int marginTop;

    /**
     * text margins.
     */
    private int textMarginTop;
    private int textMarginRight;

    private int shadeWidth;
    private int shadeHeight;
    private int listPadding;
    private int gridLeft;
    private int gridHorizontalSpacing;
    private int gridVerticalSpacing;

    private Callback callback;

    private ObjectAnimator topShadeFadeIn;
    private ObjectAnimator topShadeFadeOut;

    private ObjectAnimator bottomShadeFadeIn;
    private ObjectAnimator bottomShadeFadeOut;

    /**
     * One-shot permission to swallow a key. The outer dispatchKeyEvent sets it, and
     * GridPanel.dispatchKeyEvent clears it when it consumes the matching key.
     */
    private boolean allowKeyMove;
    /**
     * Item view currently expanded in the grid. It is cleared when a new category is switched to,
     * so the next selection does not collapse a stale view.
     */
    private View selectedGameView;
    /**
     * Insets for the category highlight, filled in onFocusChange and reused by
     * updateCategoryHighlight for the same focused category.
     */
    private Rect highlightRect;

    /**
     * implements class to handle events for keyDown, selected position and focused category.
     */
    public class GridPanel extends GridView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

        /**
         * Position chosen before the current selection, used to tell whether the selection changed
         * rows.
         */
        private int lastSelectedPosition;
        /**
         * 1-based rows kept by onScroll; onItemSelected reads them to avoid scrolling past the
         * first or last row.
         */
        private int firstVisibleRow;
        private int lastVisibleRow;


        public GridPanel(Context context) {
            this(context, null);
        }

        public GridPanel(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public GridPanel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setupGrid();
        }

        private void setupGrid() {
            setFocusable(true);
            setFocusableInTouchMode(true);

            setOnItemSelectedListener(this);
            setOnItemClickListener(this);
            setOnScrollListener(this);

            // Assigns the outer grid border painter, so the grid must be constructed before
            // anything calls gridBorder.
            gridBorder = new BorderPainter(this);

            // A transparent selector hides the stock selection drawable; the focused item is shown
            // by gridBorder, which is drawn after the children in dispatchDraw.
            setSelector(getResources().getDrawable(R.color.transparent));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                super.dispatchDraw(canvas);
                gridBorder.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handle move event for GridPanel focused.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Runs after LinkageView.dispatchKeyEvent has already seen the same key. For example,
            // LEFT on column 0 moves focus to the categories and sets allowKeyMove. The next RIGHT
            // makes the parent call enterGrid, and this method then consumes that RIGHT, so the
            // grid does not also move its selection.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //swallow the right key that brought focus back from the category list
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && atLeftColumn && allowKeyMove) {
                    allowKeyMove = false;
                    return true;
                }
                //swallow one down key on the bottom row.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && atBottomRow && allowKeyMove) {
                    allowKeyMove = false;
                    return true;
                }
                //swallow one up key on the top row.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && atTopRow && allowKeyMove) {
                    allowKeyMove = false;
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Item views must be CollectionItem instances that hold their game data.
            GameHolder gameInfo = ((CollectionItem) view).getmGame();
            DownloadCache downloadCache = DownloadTaskManager.getInstance().getBySubId(gameInfo.getSubId());
            // A finished cached download is installed directly only when the network is
            // unavailable; otherwise the game's page is opened.
            if ((null != downloadCache) && (DownloadState.parse(downloadCache.getSysStatus()) == DownloadState.FINISH) && (!NetworkUtils.isNetworkAvailable(getContext()))) {
                DownloadInstaller.getInstance().openApkFile(downloadCache.getDownloadId());
            } else {
                try {
                    ((CollectionItem) view).trackClick();
                    Intent gameIntent = new Intent(Intent.ACTION_VIEW);
                    gameIntent.setData(Uri.parse("hallgame://" + gameInfo.getSubId()));
                    gameIntent.putExtra("page", ((Activity) getContext()).getIntent().getDataString());
                    getContext().startActivity(gameIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Main opeation for listen GridPanel focused.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Item views must also be AllGameItem and ViewBorderProvider. Collapsing the previous
            // view first ensures only one item is ever expanded.
            if (selectedGameView != null) {
                ((AllGameItem) selectedGameView).setExpanded(false);
            }
            ((AllGameItem) view).setExpanded(true);
            // Shows the total game count and the 1-based index of the selection.
            countText.setText(String.format("共%d个游戏,当前第%d个", getCount(), position + 1));

            selectedPosition = position;
            selectedGameView = view;
            // Edge flags for the outer key handling. For example, position 8 in a 10-item grid is
            // column 0 and row 2, so atLeftColumn is true and atTopRow is false.
            atLeftColumn = position % GRID_COLUMNS == 0;
            atTopRow = (position / GRID_COLUMNS == 0);
            scrollTo(0, 0);
            // Number of grid rows, rounding a partial last row up. For example, 10 games give
            // fullRows = 2 and a remainder of 2, so rowCount = 3, and positions 8 and 9 count as
            // the bottom row.
            int fullRows = getCount() / GRID_COLUMNS;
            int rowCount = getCount() % GRID_COLUMNS;
            rowCount = rowCount != 0 ? fullRows + 1 : fullRows;
            // True when the position is at or beyond the first index of the last row; with
            // rowCount 3 that index is 8.
            atBottomRow = !(position < (rowCount - 1) * GRID_COLUMNS);
            //verify selected game lay out.
            if (gridBorder != null && view != null) {
                // Short grids fit without row scrolling, so the border simply jumps to the new
                // item.
                if (rowCount < GRID_ROWS) {
                    gridBorder.setFocusedView(((ViewBorderProvider) view).getViewBorder());
                } else {
                    // Rows are 1-based here. Positions 0 to 3 are row 1 and positions 4 to 7 are
                    // row 2. The last selected position is turned into a row the same way.
                    int currentRow = (position / GRID_COLUMNS) + 1;
                    // lastSelectedPosition starts at 0, so the first selection in a large grid is
                    // compared against row 1.
                    int preRow = (lastSelectedPosition / GRID_COLUMNS) + 1;
                    lastSelectedPosition = position;
                    if (currentRow == preRow) {
                        gridBorder.setFocusedView(((ViewBorderProvider) view).getViewBorder());
                    } else {
                        // Scrolls down one row when moving to a later row between row 3 and the
                        // row before the second-to-last, as long as the last row is not already
                        // visible. The border starts one row lower and animates up. Example with 8
                        // rows: moving from row 3 to row 4 scrolls, because 4 > 2, 4 < 7 and 4 >
                        // 3. Moving to row 7 does not scroll.
                        if (lastVisibleRow != rowCount && currentRow > 2 && currentRow < rowCount - 1 && currentRow > preRow) {
                            smoothScrollBy(view.getHeight() + gridVerticalSpacing, 50);
                            gridBorder.animateToWithAlpha(((ViewBorderProvider) view).getViewBorder(), -view.getHeight() - gridVerticalSpacing);
                        } else if (firstVisibleRow != 1 && currentRow < rowCount - 1 && currentRow < preRow) {
                            smoothScrollBy(-view.getHeight() - gridVerticalSpacing, 50);
                            gridBorder.animateToWithAlpha(((ViewBorderProvider) view).getViewBorder(), view.getHeight() + gridVerticalSpacing);
                        } else {
                            gridBorder.setFocusedView(((ViewBorderProvider) view).getViewBorder());
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Converts item indices into 1-based rows. Example: firstVisibleItem 8 and 14 visible
            // items give firstVisibleRow 3, 3 full rows plus a partial one (4 rows), and
            // lastVisibleRow 3 + 4 - 1 = 6.
            firstVisibleRow = (firstVisibleItem / GRID_COLUMNS) + 1;
            int fullRows = visibleItemCount / GRID_COLUMNS;
            lastVisibleRow = visibleItemCount % GRID_COLUMNS == 0 ? fullRows : fullRows + 1;
            lastVisibleRow = lastVisibleRow + firstVisibleRow - 1;
        }
    }

    /**
     * implements class to Use to load the category container.
     */
    class CategoryPanel extends FrameLayout implements View.OnFocusChangeListener {
        /**
         * Timestamps of up and down presses that came within 500 ms of the previous key; used to
         * detect held or rapid scrolling.
         */
        private ArrayList<Long> recentKeyTimes = new ArrayList<Long>();
        private long lastKeyTime;
        private long previousKeyTime;
        private int highlightWidth;
        private int highlightHeight;

        public CategoryPanel(Context context) {
            this(context, null);
        }

        public CategoryPanel(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CategoryPanel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setupHighlight();
        }

        private void setupHighlight() {
            //category set focus invalid.
            setFocusable(false);
            setFocusableInTouchMode(false);
            highlightWidth = getResources().getDimensionPixelSize(R.dimen.category_highlight_width);
            highlightHeight = getResources().getDimensionPixelSize(R.dimen.category_highlight_height);
            categoryHighlight = new BorderPainter(this, R.drawable.select_highlight);
            highlightRect = new Rect();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                if (getChildCount() > 0) {
                    categoryHighlight.draw(canvas);
                }
                super.dispatchDraw(canvas);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Both timestamps are updated for every key, so the gap check below compares against
            // the last key of any kind.
            previousKeyTime = lastKeyTime;
            lastKeyTime = System.currentTimeMillis();
            // Example: presses at 0, 200, 400 and 600 ms add 200, 400 and 600. With three entries,
            // 600 - 200 = 400 < 500, so rapidKeyScroll becomes true and the list is cleared to
            // start a new window.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (lastKeyTime - previousKeyTime < 500) {
                    recentKeyTimes.add(lastKeyTime);
                }
                if (recentKeyTimes.size() > 2) {
                    rapidKeyScroll = recentKeyTimes.get(recentKeyTimes.size() - 1) - recentKeyTimes.get(0) < 500;
                    recentKeyTimes.remove(0);
                } else {
                    rapidKeyScroll = false;
                }
                if (rapidKeyScroll) {
                    recentKeyTimes.clear();
                }
                // DOWN on the last category is consumed so focus cannot leave the list downward.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && isLastCategory) {
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is the padding plus the sum of the children's heights, so the container grows
            // with the category count and the enclosing ScrollView can scroll it.
            int height = getPaddingTop() + getPaddingBottom();
            for (int index = 0; index < getChildCount(); index++) {
                measureChild(getChildAt(index), widthMeasureSpec, heightMeasureSpec);
                height = height + getChildAt(index).getMeasuredHeight();
            }
            int measureHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthMeasureSpec, measureHeight);
        }

        @Override
        protected void onLayout(boolean change, int left, int top, int right, int bottom) {
            int count = getChildCount();
            if (count > 0) {
                int childTop = getPaddingTop();
                int childBottom = childTop;
                // Children are stacked top to bottom from the top padding, each given the full
                // list panel width.
                for (int index = 0; index < count; index++) {
                    childBottom = childBottom + getChildAt(index).getMeasuredHeight();
                    getChildAt(index).layout(0, childTop, listPanelWidth, childBottom);
                    childTop = childBottom;
                }
            }
        }

        /**
         * category got focused change to visible the list layout view.
         *
         * @param v        view
         * @param hasFocus true for has focused, false for out of focused
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The tag is the {position, id, name} array set in setCategories. It is read on both
            // focus gain and loss, so these fields reflect whichever category changed focus last.
            Object[] params = (Object[]) v.getTag();
            categoryPosition = (Integer) params[0];
            categoryId = (String) params[1];
            categoryName = (String) params[2];
            // getChildAt(-1) returns null on an empty container, but a focused child always exists
            // here.
            isFirstCategory = (v == getChildAt(0));
            isLastCategory = (v == getChildAt(getChildCount() - 1));
            if (v instanceof ViewBorderProvider) {
                highlightRect.left = 0;
                // Insets grow the highlight past the view on each side. Example: a highlight 100
                // px high over a 60 px category gives top -20 and bottom 20. The right inset adds
                // the width difference.
                highlightRect.top = -(highlightHeight - v.getMeasuredHeight()) / 2;
                highlightRect.right = (highlightWidth - v.getMeasuredWidth());
                highlightRect.bottom = (highlightHeight - v.getMeasuredHeight()) / 2;
                categoryHighlight.setFocusedViewWithInsets(v, highlightRect);
            }
            // previousCategory is only updated on focus gain, so the first category ever focused
            // has no previous one and does not trigger a switch.
            if (hasFocus) {
                previousCategory = focusedCategory;
                focusedCategory = v;
                categoryTop = v.getTop();
                ((ItemCategory) v).enlarge();
                // Each new switch replaces the queued message, so a burst of moves within 500 ms
                // reports one category. The grid border is hidden until the grid is entered again.
                if (shouldSwitchCategory()) {
                    pendingCategoryIds.push(categoryId);
                    pendingSwitchHandler.removeMessages(0);
                    pendingSwitchHandler.sendEmptyMessageDelayed(0, 500L);
                    if (gridBorder != null) {
                        gridBorder.updateFocus(true, true);
                    }
                    selectedGameView = null;
                }
            } else {
                ((ItemCategory) v).reset();
            }
        }
    }


    /**
     * Layout for list panel container.
     */
    class ListPanel extends ScrollView {
        private final Rect scrollBounds = new Rect();

        public ListPanel(Context context) {
            this(context, null);
        }

        public ListPanel(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ListPanel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setupBackground();
        }

        private void setupBackground() {
            setBackgroundResource(R.drawable.list_panel_bg);
        }

        /**
         * True when the category column is taller than this ScrollView's visible area including
         * its padding, which means scrolling is needed.
         */
        private boolean isContentTaller() {
            View child = getChildAt(0);
            if (child != null) {
                int childHeight = child.getHeight();
                return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
            }
            return false;
        }

        @Override
        protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
            // Overrides ScrollView's focus auto-scroll to add listPadding of extra travel, so a
            // newly focused category clears the edge. The fading-edge margin is removed only on
            // sides that are not the content's own top or bottom.
            int delta = 0;
            if (getChildCount() != 0) {
                int rcHeight = getHeight();
                int rcTop = getScrollY();
                int rcBottom = rcTop + rcHeight;
                int vgap = getVerticalFadingEdgeLength();
                if (rect.top > 0) {
                    rcTop = rcTop + vgap;
                }
                if (rect.bottom < getChildAt(0).getHeight()) {
                    rcBottom = rcBottom - vgap;
                }
                // Target below the window: scroll down by the overflow plus padding, capped at the
                // distance left to the content bottom.
                if (rect.bottom > rcBottom && rect.top > rcTop) {
                    int scrollDelta = rect.height() > rcHeight ? rect.top - rcTop + delta : rect.bottom - rcBottom + delta;
                    int distanceToBottom = getChildAt(0).getBottom() - rcBottom;
                    delta = Math.min(scrollDelta + listPadding, distanceToBottom);
                } else if (rect.top < rcTop && rect.bottom < rcBottom) {
                    int scrollDelta = rect.height() > rcHeight ? 0 - (rcBottom - rect.bottom) : 0 - (rcTop - rect.top);
                    delta = Math.max(scrollDelta - listPadding, -getScrollY());
                }
            }
            return delta;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                super.dispatchDraw(canvas);
                //fade the top and bottom shades depending on the scroll position.
                if (getScrollY() > 0) {
                    // Top shade shows whenever the list is scrolled off the top. It fades in only
                    // from fully transparent, so repeated draws do not restart it.
                    topShade.setVisibility(VISIBLE);
                    if (topShade.getAlpha() == 0) {
                        topShadeFadeIn.start();
                    }
                } else {
                    topShade.setVisibility(INVISIBLE);
                    topShadeFadeOut.start();
                }
                // Bottom shade shows while the container's bottom lies below the visible area.
                // getFocusedChild() here is the category container, the ScrollView's only child.
                if (getFocusedChild() != null) {
                    if (getBottom() + getScrollY() < getFocusedChild().getBottom()) {
                        bottomShade.setVisibility(VISIBLE);
                        if (bottomShade.getAlpha() == 0) {
                            bottomShadeFadeIn.start();
                        }
                    } else {
                        bottomShade.setVisibility(INVISIBLE);
                        bottomShadeFadeOut.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean executeKeyEvent(KeyEvent event) {
            boolean handled = false;
            scrollBounds.setEmpty();
            // When everything fits, no scrolling happens. Any key except BACK on the ScrollView
            // itself just moves focus to the first focusable view below.
            if (!isContentTaller()) {
                if (isFocused() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    View currentFocused = this.findFocus();
                    if (currentFocused == this) {
                        currentFocused = null;
                    }
                    View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, View.FOCUS_DOWN);
                    handled = (nextFocused != null && nextFocused != this && nextFocused.requestFocus(View.FOCUS_DOWN));
                }
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = event.getKeyCode();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (!event.isAltPressed()) {
                                handled = arrowScroll(FOCUS_UP);
                            } else {
                                handled = fullScroll(FOCUS_UP);
                            }
                            // arrowScroll moves focus first, which runs the category focus
                            // listener and updates categoryTop. This adds one more category-height
                            // step when the new category sits near the top; UP uses categoryTop
                            // and DOWN uses the same window height measured from below.
                            if (categoryTop <= categoryContainer.getHeight() - visibleCategoryHeight) {
                                smoothScrollBy(0, -categoryHeight);
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (!event.isAltPressed()) {
                                handled = arrowScroll(FOCUS_DOWN);
                            } else {
                                handled = fullScroll(FOCUS_DOWN);
                            }
                            // Example: categoryHeight 80 and listPadding 20 give
                            // visibleCategoryHeight 420. A category with top 420 or lower on
                            // screen makes the list scroll a further 80 px.
                            if (categoryTop >= visibleCategoryHeight) {
                                smoothScrollBy(0, categoryHeight);
                            }
                            break;
                        case KeyEvent.KEYCODE_SPACE:
                            // Space pages down, and Shift+Space pages up. The result is not
                            // recorded, so this case returns false.
                            pageScroll(event.isShiftPressed() ? FOCUS_UP : FOCUS_DOWN);
                            break;
                    }
                }
            }
            return handled;
        }
    }

    public LinkageView(Context context) {
        this(context, null);
    }

    public LinkageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Builds all children and animators before any public setter can run.
        initLayout();
    }

    /**
     * focus the selected category.
     */
    private void focusCategory() {
        // Falls back to the first category when none has been focused yet; does nothing if there
        // are no categories.
        if (focusedCategory != null) {
            focusedCategory.requestFocus();
        } else if (categoryContainer.getChildAt(0) != null) {
            categoryContainer.getChildAt(0).requestFocus();
        }
    }

    /**
     * set grid focused.
     */
    private void focusGrid() {
        // Only takes focus for the grid when the grid had it last, so restoreFocus otherwise
        // leaves focus on the category.
        if (gridFocused) {
            gameGrid.requestFocus();
        }
    }

    /**
     * hide the grid highlight.
     */
    private void hideGridHighlight() {
        if (gridBorder != null) {
            gridBorder.updateFocus(true, true);
        }
    }

    /**
     * go to focused game grid.
     */
    private void enterGrid() {
        if (gridBorder != null) {
            // Moves the border back to the remembered item and shows it. selectedGameView is null
            // right after a category switch, until the grid selects an item.
            gridBorder.setFocusedView(selectedGameView);
            gridBorder.updateFocus(false, true);
        }
        gridFocused = true;
        gameGrid.requestFocus();
    }

    /**
     * refresh the focused selected category view.
     */
    private void updateCategoryHighlight() {
        if (categoryHighlight != null) {
            categoryHighlight.setFocusedViewWithInsets(focusedCategory, highlightRect);
        }
    }

    /**
     * init layout view for grid panel.
     */
    private void initLayout() {
        setFocusable(false);
        setFocusableInTouchMode(false);

        // All sizes come from dimension resources in pixels; the layout code below depends on
        // these instead of on measured sizes.
        scrollPanelWidth = getResources().getDimensionPixelSize(R.dimen.linkage_view_scroll_panel_width);
        listPanelWidth = getResources().getDimensionPixelSize(R.dimen.linkage_view_list_panel_width);
        gridPanelWidth = getResources().getDimensionPixelSize(R.dimen.linkage_view_grid_panel_width);
        gridPanelHeight = getResources().getDimensionPixelSize(R.dimen.linkage_view_grid_panel_height);
        gridPadding = getResources().getDimensionPixelSize(R.dimen.linkage_view_grid_padding);
        marginTop = getResources().getDimensionPixelSize(R.dimen.linkage_view_margin_top);
        textMarginTop = getResources().getDimensionPixelSize(R.dimen.linkage_view_text_margin_top);
        textMarginRight = getResources().getDimensionPixelSize(R.dimen.linkage_view_text_margin_right);

        shadeWidth = getResources().getDimensionPixelSize(R.dimen.linkage_view_shade_width);
        shadeHeight = getResources().getDimensionPixelSize(R.dimen.linkage_view_shade_height);
        listPadding = getResources().getDimensionPixelSize(R.dimen.linkage_view_list_padding);
        gridLeft = getResources().getDimensionPixelSize(R.dimen.linkage_view_grid_left);
        gridHorizontalSpacing = getResources().getDimensionPixelSize(R.dimen.linkage_view_grid_hori_spacing);
        gridVerticalSpacing = getResources().getDimensionPixelSize(R.dimen.linkage_view_grid_vertical_spacing);
        categoryHeight = getResources().getDimensionPixelSize(R.dimen.category_height);
        // Reuses the category height dimension, so it stays in step with categoryHeight.
        visibleCategoryHeight = getResources().getDimensionPixelSize(R.dimen.category_height) * 5 + listPadding;
        //load all panel root view
        setBackgroundResource(R.drawable.all_games_bg);
        // Creating the panels also creates gridBorder, categoryHighlight and highlightRect, so
        // this must run before initAnimators or any focus handling.
        listPanel = new ListPanel(getContext());
        categoryContainer = new CategoryPanel(getContext());
        gameGrid = new GridPanel(getContext());
        // Column count must match GRID_COLUMNS for the row arithmetic in onItemSelected, onScroll
        // and isRowPageEnd.
        gameGrid.setNumColumns(GRID_COLUMNS);
        gameGrid.setHorizontalSpacing(gridHorizontalSpacing);
        gameGrid.setVerticalSpacing(gridVerticalSpacing);
        gameGrid.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        gameGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

        categoryContainer.setPadding(0, listPadding, 0, listPadding);
        // The category column is the ScrollView's only child, which
        // computeScrollDeltaToGetChildRectOnScreen and isContentTaller rely on.
        listPanel.addView(categoryContainer, new LayoutParams(listPanelWidth, LayoutParams.MATCH_PARENT));

        //top and bottom shades with the count text.
        topShade = new ImageView(getContext());
        bottomShade = new ImageView(getContext());

        countText = new TextView(getContext());
        countText.setTextColor(0x33FFFFFF);

        topShade.setImageResource(R.drawable.shade_top);
        bottomShade.setImageResource(R.drawable.shade_bottom);

        // Start fully transparent: the fade-in animations only start when alpha is 0.
        topShade.setAlpha(0.0F);
        bottomShade.setAlpha(0.0F);

        //add parent view to current.
        super.addView(countText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Children are added in a fixed order: count text 0, grid 1, list panel 2, top shade 3,
        // bottom shade 4. onLayout lays them out by these indices.
        super.addView(gameGrid, new FrameLayout.LayoutParams(gridPanelWidth, gridPanelHeight));

        super.addView(listPanel, new LayoutParams(scrollPanelWidth, LayoutParams.MATCH_PARENT));
        super.addView(topShade, new LayoutParams(shadeWidth, shadeHeight));
        super.addView(bottomShade, new LayoutParams(shadeWidth, shadeHeight));


        //shades are hidden by default
        topShade.setVisibility(View.INVISIBLE);
        bottomShade.setVisibility(View.INVISIBLE);

        // Must follow the shade creation, since the animators target those views.
        initAnimators();
    }

    private void initAnimators() {
        // A single target value animates alpha from its current value to 1 over 250 ms. The end
        // listener pins the final alpha in place.
        topShadeFadeIn = ObjectAnimator.ofFloat(topShade, "alpha", new float[]{1.0f});

        topShadeFadeIn.setInterpolator(new AccelerateInterpolator());
        topShadeFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topShade.setAlpha(1.0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        topShadeFadeIn.setDuration(250L);

        topShadeFadeOut = ObjectAnimator.ofFloat(topShade, "alpha", new float[]{0.0F});
        topShadeFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topShade.setAlpha(0.0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        topShadeFadeOut.setInterpolator(new AccelerateInterpolator());
        topShadeFadeOut.setDuration(250L);

        bottomShadeFadeIn = ObjectAnimator.ofFloat(bottomShade, "alpha", new float[]{1.0F});
        bottomShadeFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomShade.setAlpha(1.0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bottomShadeFadeIn.setInterpolator(new AccelerateInterpolator());
        bottomShadeFadeIn.setDuration(250L);

        bottomShadeFadeOut = ObjectAnimator.ofFloat(bottomShade, "alpha", new float[]{0.0F});
        bottomShadeFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomShade.setAlpha(0.0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bottomShadeFadeOut.setInterpolator(new AccelerateInterpolator());
        bottomShadeFadeOut.setDuration(250L);
    }

    private boolean isRowPageEnd() {
        // True when the selected row index minus one is a multiple of five. For example, position
        // 4 is row 1, giving 0 % 5 == 0, and position 24 is row 6, giving 5 % 5 == 0. Position 0
        // gives -1 % 5 == -1, which is false.
        return ((selectedPosition / GRID_COLUMNS - 1) % GRID_ROWS) == 0;
    }

    private boolean shouldSwitchCategory() {
        // A switch needs a listener and a real change of category; the very first focused category
        // has no previous one.
        return (callback != null && previousCategory != focusedCategory && previousCategory != null);
    }

    /**
     * restore the focused category and focused game.
     */
    public void restoreFocus() {
        // Category first, then grid, so the grid ends up focused when gridFocused is set.
        focusCategory();
        focusGrid();
    }

    /**
     * load the category data to view.
     */
    public void setCategories(GameCategoryHolder[] categories) {
        // Categories are rebuilt from scratch. An empty array leaves the container empty, and then
        // no highlight is drawn. The array must not be null.
        categoryContainer.removeAllViews();
        for (int i = 0; i < categories.length; i++) {
            ItemCategory category = new ItemCategory(getContext());
            category.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            category.bind(categories[i]);
            //store the category data in view.
            Object[] tag = new Object[]{i, categories[i].getId(), categories[i].getName()};
            // Index, id and name are read back by CategoryPanel.onFocusChange, which casts them to
            // Integer, String and String in that order.
            category.setTag(tag);
            category.setOnFocusChangeListener(categoryContainer);
            category.clearFocus();
            categoryContainer.addView(category);
        }
        // Nothing in the list keeps focus after rebuilding; a later focusCategory falls back to
        // the first category.
        categoryContainer.clearFocus();
        categoryContainer.requestLayout();
    }

    /**
     * back from category changed.
     */
    public void returnToCategories() {
        hideGridHighlight();
        gridFocused = false;
        // Focus and the highlight refresh run 100 ms later on this view's thread, after the
        // current event has finished.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusCategory();
                updateCategoryHighlight();
            }
        }, 100);
    }


    /**
     * listen grid with keyDown event for top panel.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before the focused child sees the key, because super.dispatchKeyEvent at the end
        // passes it down.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // From column 0, LEFT hides the border and moves focus to the category list.
                // allowKeyMove stays set until the grid next consumes the RIGHT that brings focus
                // back.
                if (atLeftColumn) {
                    hideGridHighlight();
                    gridFocused = false;
                    focusCategory();
                    allowKeyMove = true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Every RIGHT re-enters the grid, including RIGHT presses made inside the grid.
                enterGrid();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // On the last row, the grid swallows this DOWN. Otherwise, at a row matching
                // isRowPageEnd, the host is told to move down.
                if (atBottomRow) {
                    allowKeyMove = true;
                } else if (isRowPageEnd() && callback != null) {
                    gridFocused = true;
                    callback.onNavigateDown();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (atTopRow) {
                    // From the top row, UP returns to the category list only when the first
                    // category is focused; otherwise the grid swallows the key.
                    if (isFirstCategory && atTopRow) {
                        focusCategory();
                    } else {
                        allowKeyMove = true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public GridPanel getmGridPanel() {
        return gameGrid;
    }

    /**
     * layout GridPanel general panel view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Relies on the five children and their order from initLayout; the shades are the full
        // view height apart.
        final int childCount = getChildCount();
        final int width = right - left, height = bottom - top;
        /**
         * layout top right text layout
         */
        if (childCount > 0) {
            // The count label is right-aligned textMarginRight from the edge and placed just below
            // the grid. Its top is marginTop + gridPanelHeight + textMarginTop - gridPadding.
            int panelLeft = width - textMarginRight - getChildAt(0).getMeasuredWidth();
            int panelTop = marginTop + this.gridPanelHeight + textMarginTop - gridPadding;
            int panelRight = width - textMarginRight;
            int panelBottom = marginTop + this.gridPanelHeight + textMarginTop - gridPadding + getChildAt(0).getMeasuredHeight();
            getChildAt(0).layout(panelLeft, panelTop, panelRight, panelBottom);

            /**
             * layout middle game grid panel.
             */
            panelLeft = gridLeft - gridPadding;
            // The grid is shifted left by its own padding so its items start at gridLeft.
            panelTop = marginTop;
            panelRight = gridLeft - gridPadding + getChildAt(1).getMeasuredWidth();
            panelBottom = marginTop + getChildAt(1).getMeasuredHeight();
            getChildAt(1).layout(panelLeft, panelTop, panelRight, panelBottom);

            /**
             * layout left list panel.
             */
            panelLeft = 0;
            panelTop = 0;
            // The list panel fills the left strip at full view height.
            panelRight = scrollPanelWidth;
            panelBottom = bottom - top;

            getChildAt(2).layout(panelLeft, panelTop, panelRight, panelBottom);
            // Top shade at the top-left corner, bottom shade at the bottom-left corner, each
            // shadeWidth wide.
            getChildAt(3).layout(0, 0, shadeWidth, shadeHeight);
            getChildAt(4).layout(0, height - shadeHeight, shadeWidth, height);
        }
    }


    /**
     * Implemented by the host: onCategorySelected arrives from the debounced handler, and
     * onNavigateDown from the outer key handling.
     */
    public interface Callback {
        /**
         * called when moving down past a page of grid rows.
         */
        void onNavigateDown();

        /**
         * selected category callback.
         *
         * @param position category position.
         * @param category category id.
         */
        void onCategorySelected(int position, String category);
    }

    /**
     * reset game grid data.
     */
    public void setAdapter(BaseAdapter adapter) {
        // Replaces the grid data. Selection-derived fields such as lastSelectedPosition and the
        // edge flags keep their values until the next selection.
        if (gameGrid != null) {
            gameGrid.setAdapter(adapter);
            gameGrid.invalidate();
        }
    }

    /**
     * setting call back listener method.
     */
    public void setCallback(Callback listener) {
        this.callback = listener;
    }
}
