/*
 * A TV-style status bar that shows a row of small status icons across the top and, on a vertical
 * D-pad key, expands a horizontally scrolling panel of larger item views over a blurred snapshot
 * of whatever lies behind it. Each item appears twice, as a StatusIconView in the top panel and a
 * VerticalIconView in the expanded panel, and itemViews keeps the pair under the item's order so
 * that updates and removals reach both views. onKey toggles the panel: showExpandedPanel captures
 * and blurs the parent, sets the result as blurLayout's background and slides the scroll view in.
 * hidePanel undoes all of this, and it also runs from the expanded panel's own key handling and
 * from the login broadcast. The five children are added once in init, the public addView overloads
 * throw, and onLayout addresses the children by index, so their order must not change.
 */
package com.taldavia.ext.widget;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.rennetia.stackblur.BitmapBlur;
import com.taldavia.ext.model.AccountInformation;
import com.taldavia.ext.model.StatusBarItem;
import com.ry.gamecenter.tv.R;

import unnamed.AttrIds;

/**
 * 状态栏属性面板
 */
public class StatusBarLayout extends DrawShadowFrameLayout implements View.OnKeyListener {
    private static final String TAG = StatusBarLayout.class.getSimpleName();

    /**
     * Height of the top icon row in pixels, taken from a dimension resource and then overridden by
     * styleable attribute 0 when the layout sets it.
     */
    private int topPanelHeight;
    /**
     * Height of the expanded area below the top row; the scroll view spans topPanelHeight plus
     * this value.
     */
    private int expandedPanelHeight;
    /**
     * Height of the shadow band: it sets the base class's shadow offset and is cut from both the
     * captured snapshot and the blur layer's laid-out height.
     */
    private int shadowHeight;
    /**
     * Left and right padding of the expanded panel, also added as an extra margin when the scroll
     * view brings a focused item on screen.
     */
    private int expandedPanelPadding;
    private int shadeWidth;
    private int shadeHeight;

    private TopPanel topPanel;
    private ShadeScrollView expandedScrollView;
    private ExpandedPanel expandedPanel;
    private ImageView leftShade;
    private ImageView rightShade;
    private BlurLayout blurLayout;
    /**
     * Painted over every child in dispatchDraw while the expanded scroll view is visible.
     */
    private DarkMaskPainter panelDecorator;
    /**
     * Built lazily on the first slide-in and then reused.
     */
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator topPanelAlphaAnimator;
    /**
     * Assigned by the ExpandedPanel constructor, so it exists only after init has created
     * expandedPanel.
     */
    private BorderPainter focusBorder;
    private ObjectAnimator leftShadeShowAnimator;
    private ObjectAnimator leftShadeHideAnimator;
    private ObjectAnimator rightShadeShowAnimator;
    private ObjectAnimator rightShadeHideAnimator;
    /**
     * The view left of the focused one, captured in removeItem as the fallback focus target.
     */
    private View focusCandidate;
    /**
     * The last ViewBorderProvider in the expanded panel that gained focus; cleared when its item
     * is removed.
     */
    private View focusedView;
    /**
     * Maps an item's order to its top and expanded views.
     */
    private SparseArray<ItemViewPair> itemViews;
    private Paint focusPaint;
    private Paint shadePaint;
    /**
     * The blurred snapshot shown behind the expanded panel; this class recycles it on hide, on
     * re-show and on detach.
     */
    private Bitmap blurredBitmap;
    private LoginReceiver loginReceiver;

    public StatusBarLayout(Context context) {
        this(context, null);
    }

    public StatusBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Scales the capture to 40% before a stack blur of radius 25, e.g. 1920x280 becomes 768x112,
     * which cuts the blur work; the BitmapDrawable later stretches it back over blurLayout.
     */
    private Bitmap blurBitmap(Bitmap image, View view) {
        Bitmap scaled = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * 0.4f), Math.round(image.getHeight() * 0.4f), false);
        return (new BitmapBlur(scaled)).blur(25);
    }

    /**
     * Gives topPanel a LayoutTransition that keeps only the default CHANGE_APPEARING animator, so
     * existing icons slide aside when one is added while appearing, disappearing and post-removal
     * shifts happen at once.
     */
    private void setupTopPanelTransition() {
        LayoutTransition transition = new LayoutTransition();
        topPanel.setLayoutTransition(transition);
        // The default animator is read before the setters run so it can be put back explicitly
        // after the other three are cleared.
        Animator changeAppearing = transition.getAnimator(LayoutTransition.CHANGE_APPEARING);
        transition.setAnimator(LayoutTransition.APPEARING, null);
        transition.setAnimator(LayoutTransition.DISAPPEARING, null);
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, changeAppearing);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
    }

    /**
     * Called from every constructor; field initializers such as itemClickListener have already run
     * by then, because they execute right after super() returns.
     */
    private void init(AttributeSet attrs, int defStyle) {
        loginReceiver = new LoginReceiver();
        loginReceiver.register();
        panelDecorator = new DarkMaskPainter(this);
        itemViews = new SparseArray<>();

        // Resource defaults are read first so the attribute reads below fall back on them.
        topPanelHeight = getResources().getDimensionPixelSize(R.dimen.default_status_bar_top_panel_height);
        expandedPanelHeight = getResources().getDimensionPixelSize(R.dimen.default_status_bar_expanded_panel_height);
        shadowHeight = getResources().getDimensionPixelSize(R.dimen.shadow_height);
        expandedPanelPadding = getResources().getDimensionPixelSize(R.dimen.expanded_panel_padding);
        shadeWidth = getResources().getDimensionPixelSize(R.dimen.shade_width);
        shadeHeight = getResources().getDimensionPixelSize(R.dimen.shade_height);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, AttrIds.Styleable.StatusBarLayout, defStyle, 0);
        // getInteger takes the attribute value as a plain pixel count, with no unit conversion.
        topPanelHeight = a.getInteger(0, topPanelHeight);
        expandedPanelHeight = a.getInteger(1, expandedPanelHeight);
        // The TypedArray must be recycled once both values are read.
        a.recycle();

        topPanel = new TopPanel(getContext());
        expandedScrollView = new ShadeScrollView(getContext());
        expandedPanel = new ExpandedPanel(getContext());
        leftShade = new ImageView(getContext());
        rightShade = new ImageView(getContext());
        blurLayout = new BlurLayout(getContext());
        leftShade.setImageResource(R.drawable.left_shade);
        rightShade.setImageResource(R.drawable.right_shade);
        // Shades start fully transparent because ShadeScrollView starts a show animator only when
        // alpha is exactly 0.
        leftShade.setAlpha(0f);
        rightShade.setAlpha(0f);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        expandedPanel.setLayoutParams(params);
        expandedPanel.setPadding(expandedPanelPadding, 0, expandedPanelPadding, 0);
        // The panel sits inside the horizontal scroller so it can be wider than the screen.
        expandedScrollView.addView(expandedPanel);
        // super.addView bypasses the throwing overrides; this order fixes the indices onLayout
        // uses: 0 topPanel, 1 blurLayout, 2 expandedScrollView, 3 leftShade, 4 rightShade.
        super.addView(topPanel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                topPanelHeight));
        // The blur layer is shadeHeight shorter than the scroll view, e.g. 60 + 240 - 40 = 260
        // pixels against 300.
        super.addView(blurLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                topPanelHeight + expandedPanelHeight - shadeHeight));
        super.addView(expandedScrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                topPanelHeight + expandedPanelHeight));
        super.addView(leftShade, new FrameLayout.LayoutParams(shadeWidth, shadeHeight));
        super.addView(rightShade, new FrameLayout.LayoutParams(shadeWidth, shadeHeight));

        // The blur layer and the scroll view stay laid out but unseen until the first expand.
        blurLayout.setVisibility(INVISIBLE);

        expandedScrollView.setVisibility(INVISIBLE);
        leftShade.setVisibility(INVISIBLE);
        rightShade.setVisibility(INVISIBLE);
        // Must run before the scroll view first draws, because its dispatchDraw starts these
        // animators.
        initAnimators();

        // The base class gets an offset of the full expanded height minus shadowHeight, and its
        // shadow stays hidden until showExpandedPanel.
        setShadowTopOffset(topPanelHeight + expandedPanelHeight - shadowHeight);
        setShadowVisible(false, false);
        setupTopPanelTransition();

        focusPaint = new Paint();
        focusPaint.setAntiAlias(true);
        shadePaint = new Paint();
        shadePaint.setAntiAlias(true);
        shadePaint.setColor(0x99000000);

        // Focusable, so UP from the tiles lands here and the host's key listener gets the keys.
        setFocusable(true);
        clearFocus();

    }

    /**
     * Each call builds a fresh 250 ms animator with fixed start values, dimming topPanel from 1.0
     * to 0.7 on expand and restoring it on hide.
     */
    private void animateTopPanelAlpha(boolean enabled) {
        if (enabled) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
                    1.0f, 0.7f);

            topPanelAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    topPanel, alpha);
            topPanelAlphaAnimator.setDuration(250);
            topPanelAlphaAnimator.start();

        } else {

            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
                    0.7f, 1.0f);

            topPanelAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    topPanel, alpha);
            topPanelAlphaAnimator.setDuration(250);
            topPanelAlphaAnimator.start();
        }
    }

    /**
     * Builds four 250 ms accelerating fades for the edge shades; only their end callbacks do work.
     */
    private void initAnimators() {

        leftShadeShowAnimator = ObjectAnimator.ofFloat(leftShade, "alpha", 1.0f);
        leftShadeShowAnimator.setInterpolator(new AccelerateInterpolator());
        leftShadeShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Pins the final alpha at exactly 1 once the fade-in ends.
                leftShade.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        leftShadeShowAnimator.setDuration(250);
        leftShadeHideAnimator = ObjectAnimator.ofFloat(leftShade, "alpha", 0.0f);
        leftShadeHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Pinning alpha back to exactly 0 is what lets the alpha == 0f check in
                // ShadeScrollView start the show animator again later.
                leftShade.setAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        leftShadeHideAnimator.setInterpolator(new AccelerateInterpolator());
        leftShadeHideAnimator.setDuration(250);

        rightShadeShowAnimator = ObjectAnimator.ofFloat(rightShade, "alpha", 1.0f);
        rightShadeShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rightShade.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rightShadeShowAnimator.setInterpolator(new AccelerateInterpolator());
        rightShadeShowAnimator.setDuration(250);
        rightShadeHideAnimator = ObjectAnimator.ofFloat(rightShade, "alpha", 0.0f);
        rightShadeHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rightShade.setAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rightShadeHideAnimator.setInterpolator(new AccelerateInterpolator());
        rightShadeHideAnimator.setDuration(250);

    }

    /**
     * Draws the parent from its own origin into a bitmap the width of this view and shadowHeight
     * shorter, so the capture covers the parent's top-left region behind this bar; getHeight()
     * must exceed shadowHeight or createBitmap rejects the size.
     */
    private Bitmap captureParentBitmap() {

        // we don't want to capture the shadow.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight()-shadowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // With no parent the bitmap stays blank and the blur turns out empty.
        if (getParent() != null) {
            ((ViewGroup)getParent()).draw(canvas);
        }

        return bitmap;
    }

    /**
     * Makes the layers visible, starts the slide and dim animations, then replaces any earlier
     * blurred bitmap with a new capture.
     */
    private void showExpandedPanel() {
        blurLayout.setVisibility(VISIBLE);
        expandedScrollView.setVisibility(VISIBLE);
        slideInPanel();
        animateTopPanelAlpha(true);
        setShadowVisible(true, false);

        // The previous blur is recycled before a new one is made, so only one blurred bitmap is
        // held at a time.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }

        Bitmap bitmap = captureParentBitmap();
        blurredBitmap = blurBitmap(bitmap, StatusBarLayout.this);
        // The small blurred bitmap is stretched to blurLayout's size by the drawable.
        blurLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));
        // The full-size capture is only an input to the blur and is freed right away.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void hidePanel() {
        blurLayout.setVisibility(INVISIBLE);
        // blurLayout's background is replaced before the recycle below, so no drawable is left
        // pointing at a recycled bitmap.
        blurLayout.setBackgroundResource(R.drawable.translate_background);
        leftShade.setVisibility(INVISIBLE);
        // Alpha is forced to 0 rather than faded, so the next scroll can start the show animators
        // again.
        leftShade.setAlpha(0f);
        rightShade.setVisibility(INVISIBLE);
        rightShade.setAlpha(0f);
        animateTopPanelAlpha(false);
        setShadowVisible(false, false);
        setBackgroundResource(R.drawable.translate_background);
        expandedScrollView.setVisibility(INVISIBLE);
        topPanel.setBackgroundResource(R.drawable.translate_background);

        // Clearing the field also stops BlurLayout from drawing its dark fill.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    /**
     * Slide in Panel object
     */
    private void slideInPanel() {

        // These values are computed on every call, but the animator is built only on the first
        // call, so every later slide replays the first call's start and end values; with height
        // 300 and y 0 the panel moves from -300 to 0 while fading from 0.2 to 1.
        PropertyValuesHolder translateUp = PropertyValuesHolder.ofFloat("y",
                -expandedScrollView.getHeight(), expandedScrollView.getY());

        PropertyValuesHolder alpha = PropertyValuesHolder
                .ofFloat("alpha", 0.2f, 1.0f);

        if (slideInAnimator == null) {
            slideInAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    expandedScrollView, translateUp, alpha);
            slideInAnimator.setDuration(250);
        }
        // A slide that is still running is not restarted, so quick repeated toggles don't jump
        // back.
        if (!slideInAnimator.isRunning()) {
            slideInAnimator.start();
        }

    }

    /**
     * Remove the views of an item
     *
     * @param id The id of the item
     */
    public void removeItem(int id) {
        // An unknown id does nothing.
        ItemViewPair itemPair = itemViews.get(id);
        if (itemPair != null) {
            // Takes the view to the left of the current focus before removal, while that search
            // can still run against the old layout.
            focusCandidate = focusedView != null ? focusedView.focusSearch(View.FOCUS_LEFT) : null;
            // If the removed expanded view held focus, clearing the field sends the posted step to
            // the candidate instead.
            if (focusedView == itemPair.getEndView()) {
                focusedView = null;
            }

            topPanel.removeView(itemPair.getStartView());
            expandedPanel.removeView(itemPair.getEndView());

            // Posted so the focus change runs after the removal has taken effect.
            post(new Runnable() {
                @Override
                public void run() {
                    // With no candidate and no focused view left, e.g. when the leftmost item was
                    // removed while focused or nothing had focus, the panel closes.
                    if (focusPaint == null || (focusCandidate == null && focusedView == null)) {
                        hidePanel();
                    } else if (focusedView != null) {
                        focusedView.requestFocus();
                        focusBorder.setFocusedView(focusedView);
                    } else {
                        focusCandidate.requestFocus();
                        focusBorder.setFocusedView(focusCandidate);
                    }
                }
            });
        }
    }

    /**
     * Update the item view
     *
     * @param id   The id of the item
     * @param item New property
     */
    public void updateItem(int id, StatusBarItem item) {
        // Rebinds both views in place; an unknown id is ignored, and the casts require the pair
        // built by addItem, with a StatusIconView in the top panel and a VerticalIconView in the
        // expanded one.
        final ItemViewPair itemPair = itemViews.get(id);
        if (itemPair != null) {
            ((StatusIconView)itemPair.getStartView()).bindItem(item);
            ((VerticalIconView)itemPair.getEndView()).setStatusBarItem(item);
            itemPair.getEndView().setOnClickListener(itemClickListener);
        }
    }

    /**
     * Add an item
     *
     * @param item Item property
     */
    public void addItem(StatusBarItem item) {

        // The small icon goes in the top row, and the larger VerticalIconView for the same item
        // goes in the expanded panel.
        StatusIconView iconView = new StatusIconView(getContext());
        iconView.bindItem(item);
        iconView.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        topPanel.addView(iconView);

        VerticalIconView verticalIconView = new VerticalIconView(getContext());
        verticalIconView.setStatusBarItem(item);
        // The item's order serves both as the view id and as the itemViews key; adding a second
        // item with the same order replaces the map entry, while the earlier pair's views remain
        // on screen.
        verticalIconView.setId(item.getOrder());
        expandedPanel.addView(verticalIconView);
        // The expanded panel listens for focus so its border and focusedView follow the selection.
        verticalIconView.setOnFocusChangeListener(expandedPanel);
        verticalIconView.setOnClickListener(itemClickListener);

        ItemViewPair itemViewPair = new ItemViewPair();
        itemViewPair.setId(item.getOrder());
        itemViewPair.setStartView(iconView);
        itemViewPair.setEndView(verticalIconView);
        itemViews.put(item.getOrder(), itemViewPair);
        requestLayout();

        // Schedules one more full redraw 200 ms after the layout request.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 200);

    }

    /**
     * Add status bar items
     *
     * @param items StatusBarItem array
     */
    public void addItems(StatusBarItem[] items) {

        // The factory is created on the first call and reused.
        if (itemFactory == null) {
            itemFactory = new StatusViewFactory(getContext());
        }
        View[] viewArray = itemFactory.buildViews(items);

        // Small StatusIconViews go to the top row; every other view goes to the expanded panel
        // with the focus and click listeners.
        for (View v : viewArray) {
            if (v instanceof StatusIconView
                    && ((StatusIconView) v).getIconStatus() == IconStatus.small) {
                topPanel.addView(v);
            } else {
                expandedPanel.addView(v);
                v.setOnFocusChangeListener(expandedPanel);
                v.setOnClickListener(itemClickListener);
            }
        }
        // Pairs are recorded only when the factory returns an even number of views, taken as
        // consecutive [top, expanded] views per item: 3 items give 6 views, and views (0,1),
        // (2,3), (4,5) map to items 0, 1 and 2. With an odd count nothing is recorded, so
        // updateItem and removeItem can't find those items.
        if (viewArray.length % 2 == 0) {
            for (int i = 0; i < viewArray.length; i += 2) {
                ItemViewPair pair = new ItemViewPair();
                pair.setId(items[i / 2].getOrder());
                pair.setStartView(viewArray[i]);
                pair.setEndView(viewArray[i + 1]);
                itemViews.put(items[i / 2].getOrder(), pair);
            }
        }
        requestLayout();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 200);
    }

    /**
     * All four addView overloads throw, so outside code can't shift the fixed child indices; init
     * adds its children through super.addView.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("Already have top status bar and expanded status bar");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("Already have top status bar and expanded status bar");
    }

    @Override
    public void addView(View child, int width, int height) {
        throw new UnsupportedOperationException("Already have top status bar and expanded status bar");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("Already have top status bar and expanded status bar");
    }

    /**
     * topPanel is drawn a second time after all children, so it stays above the blur layer and the
     * scroll view, which both start at y = 0; the dark mask is then painted on top while the panel
     * is expanded.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        topPanel.draw(canvas);
        if (expandedScrollView.getVisibility() == VISIBLE) {
            panelDecorator.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the blur and drops the broadcast registration that was made in the constructor.
        // blurLayout's background is replaced first, so it never draws the recycled bitmap.
        blurLayout.setBackgroundResource(R.drawable.translate_background);
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
        if (loginReceiver != null) {
            loginReceiver.unregister();
        }
    }

    /**
     * Up or down toggles the expanded panel; it always returns false, so the event still goes on
     * to the usual handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (expandedScrollView.getVisibility() == View.VISIBLE) {
                hidePanel();
            } else {
                // The mask is shown over topPanel before the panel opens.
                panelDecorator.show(topPanel);
                showExpandedPanel();
                // Focusing the first item fires ExpandedPanel.onFocusChange, which puts the border
                // on it.
                if (expandedPanel.getChildCount() > 0) {
                    expandedPanel.getChildAt(0).requestFocus();
                }
            }
        }
        return false;
    }

    /**
     * Places the five children by index, all at the top-left; the blur layer stops shadowHeight
     * short of the scroll view, and the shades sit at the two edges, e.g. width 1920 with
     * shadeWidth 80 puts the right shade at 1840 to 1920.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, getMeasuredWidth(), topPanelHeight);
            getChildAt(1).layout(0, 0, getMeasuredWidth(), topPanelHeight + expandedPanelHeight - shadowHeight);
            getChildAt(2).layout(0, 0, getMeasuredWidth(), topPanelHeight + expandedPanelHeight);
            getChildAt(3).layout(0, 0, shadeWidth, shadeHeight);
            getChildAt(4).layout(getMeasuredWidth() - shadeWidth, 0, getMeasuredWidth(), shadeHeight);
        }
    }

    /**
     * A null callback is allowed; clicks are then ignored.
     */
    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Change expand panel background
     *
     * @param resId Resource ID
     */
    public void setExpandedPanelBackgroundResource(int resId) {
        expandedPanel.setBackgroundResource(resId);
        expandedPanel.invalidate();
    }

    /**
     * Change top panel background
     *
     * @param resId Resource id
     */
    public void setTopPanelBackgroundResouce(int resId) {
        topPanel.setBackgroundResource(resId);
        topPanel.invalidate();
    }

    /**
     * The observer for the panel click
     */
    public interface ClickCallback {
        /**
         * The click callback
         *
         * @param v StatusIconView or VerticalIconView
         */
        void onItemClick(View v);
    }

    /**
     * The scrollable row of large item views: it lays children out left to right, draws the focus
     * border, listens for focus on every item and keeps D-pad navigation inside the panel.
     */
    class ExpandedPanel extends FrameLayout implements
            View.OnFocusChangeListener {

        public ExpandedPanel(Context context) {
            this(context, null);
        }

        public ExpandedPanel(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ExpandedPanel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            initFocusBorder();
        }

        private void initFocusBorder() {
            // Stores the painter in the outer class's field, which removeItem and onFocusChange
            // also use.
            focusBorder = new BorderPainter(this, R.drawable.select_border);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);

            // The border is drawn only while one of this panel's children holds focus.
            if (getFocusedChild() != null) {
                focusBorder.draw(canvas);
            }
        }

        /**
         * Handles only ACTION_DOWN: up, down and back close the panel and are always consumed,
         * while left and right are consumed without moving unless the next focus target in that
         * direction is a VerticalIconView.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                        || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (expandedPanel.getVisibility() == View.VISIBLE) {
                        hidePanel();
                    }
                    // Consumed even when nothing was hidden, so these keys never move focus out of
                    // the panel.
                    return true;

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    View view = findFocus();
                    if (view == null) {
                        // With no focused view the key is left unhandled by this panel.
                        return false;
                    }
                    View v = view.focusSearch(View.FOCUS_RIGHT);
                    if (v == null || !(v instanceof VerticalIconView)) {
                        // keep the focus inside the panel
                        return true;
                    }

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

                    View view = findFocus();
                    if (view == null) {
                        return false;
                    }
                    View v = view.focusSearch(View.FOCUS_LEFT);
                    if (v == null || !(v instanceof VerticalIconView)) {
                        // keep the focus inside the panel
                        return true;
                    }

                }

            }

            return super.dispatchKeyEvent(event);
        }

        /**
         * Only gains of focus by ViewBorderProvider views count; losing focus leaves the border
         * and focusedView on the last such view.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && v instanceof ViewBorderProvider) {
                focusBorder.setFocusedView(v);
                focusedView = v;
            }

        }

        /**
         * Lays children side by side from the left padding, each with its top at topPanelHeight
         * and its bottom at topPanelHeight plus its measured height; with padding 40 and widths
         * 200 and 200 they span 40 to 240 and 240 to 440.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            int childCount = getChildCount();
            int l = 0;
            int r;
            int b = expandedPanelHeight;
            int t = topPanelHeight;
            l += getPaddingLeft();
            r = l;
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    r += getChildAt(i).getMeasuredWidth();
                    b = topPanelHeight
                            + getChildAt(i).getMeasuredHeight();
                    getChildAt(i).layout(l, t, r, b);
                    l = r;
                }
            }
        }

        /**
         * The width is exactly the padding plus the sum of the children's measured widths, which
         * is what gives the HorizontalScrollView something to scroll across; the height comes from
         * the incoming spec.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int wid = paddingLeft + paddingRight;
            for (int i = 0; i < getChildCount(); i++) {
                measureChild(getChildAt(i), widthMeasureSpec,
                        heightMeasureSpec);
                wid += getChildAt(i).getMeasuredWidth();

            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(wid,
                    MeasureSpec.EXACTLY);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The top icon row, which right-aligns its children and bottom-aligns each one against the
     * row's height.
     */
    class TopPanel extends FrameLayout {

        private int rightPadding;

        public TopPanel(Context context) {
            this(context, null);
        }

        public TopPanel(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TopPanel(Context context, AttributeSet attrs,
                        int defStyle) {
            super(context, attrs, defStyle);

            loadRightPadding();

        }

        private void loadRightPadding() {
            rightPadding = getResources().getDimensionPixelSize(R.dimen.top_panel_padding_right);

        }

        /**
         * Works from the last child back to the first, so the last child is rightmost; each slot
         * is the child's measured width plus its own padding, and the last one also takes
         * rightPadding. With width 1920, rightPadding 30 and a 50-pixel last child, that child
         * gets 1840 to 1920, and a 40-pixel child before it gets 1800 to 1840.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {

            int childHeight = bottom - top;
            int r = right - left;
            int childCount = getChildCount();
            int childView = 0;
            int childLeft = 0;
            int childRight = 0;
            int childTop = 0;
            int childBottom = 0;
            if (childCount > 0) {
                for (int i = childCount - 1; i >= childView; i--) {
                    childRight = getChildAt(i).getMeasuredWidth();
                    childBottom = getChildAt(i).getMeasuredHeight();

                    // Extra right padding for the rightmost child.
                    if (i == childCount - 1) {
                        childLeft = r
                                - (rightPadding
                                + childRight
                                + getChildAt(i).getPaddingLeft() + getChildAt(i)
                                .getPaddingRight());
                    } else {
                        childLeft = r
                                - (childRight
                                + getChildAt(i).getPaddingLeft() + getChildAt(i).getPaddingRight());
                    }
                    childRight = r;
                    // The top is the row height minus the child's height, which puts every icon on
                    // the bottom edge.
                    childTop = childHeight - childBottom;
                    childBottom = childHeight;
                    getChildAt(i).layout(childLeft, childTop, childRight,
                            childBottom);
                    r = childLeft;

                }
            }
        }

        /**
         * Measures the same way as ExpandedPanel: an exact width of the padding plus the
         * children's widths, and the incoming height spec.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int w = paddingLeft + paddingRight;

            for (int i = 0; i < getChildCount(); i++) {
                measureChild(getChildAt(i), widthMeasureSpec,
                        heightMeasureSpec);
                w += getChildAt(i).getMeasuredWidth();

            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
                    MeasureSpec.EXACTLY);
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * The two views of one item: startView is in the top panel and endView in the expanded panel.
     */
    class ItemViewPair {
        private View startView;
        private View endView;
        private int id;

        public View getEndView() {
            return endView;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setEndView(View endView) {
            this.endView = endView;
        }

        public View getStartView() {
            return startView;
        }

        public void setStartView(View startView) {
            this.startView = startView;
        }
    }

    /**
     * Scrolls the expanded panel horizontally, keeps an extra margin around the focused item and
     * shows the edge shades when more content lies off screen.
     */
    class ShadeScrollView extends HorizontalScrollView {
        private Paint scrollPaint;

        public ShadeScrollView(Context context) {
            this(context, null);
        }

        public ShadeScrollView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ShadeScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
            super(context, attrs, defStyle);
            initPaint();
        }

        private void initPaint() {
            scrollPaint = new Paint();
            scrollPaint.setAntiAlias(true);

        }

        /**
         * A true flag scrolls at once and a false one scrolls smoothly; the result tells whether
         * any scroll was needed.
         */
        private boolean scrollToRect(Rect rect, boolean immediate) {
            int delta = computeScrollDeltaToGetChildRectOnScreen(rect);
            boolean scrolled = (delta != 0);
            if (scrolled) {
                if (immediate) {
                    scrollBy(delta, 0);
                } else {
                    smoothScrollBy(delta, 0);
                }
            }
            return scrolled;
        }

        /**
         * Returns how far to scroll so the rect shows with a margin of expandedPanelPadding,
         * clamped to the content. For width 1000, scrollX 0, no fading edge, rect 900 to 1100,
         * padding 40 and content right 3000, dx = min(100 + 40, 2000) = 140.
         */
        @Override
        protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
            int dx = 0;
            if (getChildCount() == 0) {
                return 0;
            }
            int width = getWidth();
            int screenLeft = getScrollX();
            int screenRight = screenLeft + width;
            int fadingEdge = getHorizontalFadingEdgeLength();

            // Fading-edge space is reserved only on a side where the rect isn't already at the
            // content's edge.
            if (rect.left > 0) {
                screenLeft += fadingEdge;
            }
            if (rect.right < getChildAt(0).getWidth()) {
                screenRight -= fadingEdge;
            }
            if (rect.right > screenRight && rect.left > screenLeft) {
                if (rect.width() > width) {
                    dx += (rect.left - screenLeft);
                } else {
                    dx += (rect.right - screenRight);
                }

                int right = getChildAt(0).getRight();
                int distance = right - screenRight;
                dx = Math.min(dx + expandedPanelPadding, distance);
            } else if (rect.left < screenLeft && rect.right < screenRight) {
                if (rect.width() > width) {
                    dx -= (screenRight - rect.right);
                } else {
                    dx -= (screenLeft - rect.left);
                }
                // Moving left adds the margin the other way but never scrolls below 0.
                dx = Math.max(dx - expandedPanelPadding, -getScrollX());
            }
            return dx;
        }

        /**
         * Updates the shades on every draw: the left one whenever the content is scrolled right of
         * its start, and the right one, only while a child has focus, when that child's right edge
         * lies past getRight() plus scrollX.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (getScrollX() > 0) {
                leftShade.setVisibility(VISIBLE);
                if (leftShade.getAlpha() == 0f) {
                    leftShadeShowAnimator.start();
                }

            } else {
                leftShade.setVisibility(INVISIBLE);
                leftShadeHideAnimator.start();

            }
            if (getFocusedChild() != null) {
                if ((getRight() + getScrollX()) < getFocusedChild().getRight()) {
                    rightShade.setVisibility(VISIBLE);
                    if (rightShade.getAlpha() == 0f) {
                        rightShadeShowAnimator.start();
                    }

                } else {
                    rightShade.setVisibility(INVISIBLE);
                    rightShadeHideAnimator.start();
                }
            }

        }

        /**
         * Moves the rect from the child's coordinates into this view's content coordinates, then
         * scrolls with the padded delta above.
         */
        @Override
        public boolean requestChildRectangleOnScreen(View child, Rect rect,
                                                     boolean immediate) {
            rect.offset(child.getLeft() - child.getScrollX(), child.getTop()
                    - child.getScrollY());
            return scrollToRect(rect, immediate);

        }

    }

    /**
     * Holds the blurred snapshot as its background and darkens it with shadePaint while a live
     * blurred bitmap exists.
     */
    class BlurLayout extends FrameLayout {

        public BlurLayout(Context context) {
            super(context, null);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                // draw a shade to make blurBackground darker
                Rect r = new Rect();
                r.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(r, shadePaint);
            }
        }
    }

    /**
     * Closes the panel on the login broadcast, which LocalBroadcastManager delivers only within
     * this process.
     */
    class LoginReceiver extends BroadcastReceiver {
        public void register() {
            // Unregistering first means a repeated register never leaves this receiver registered
            // twice.
            unregister();
            try {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(this,
                        new IntentFilter("com.ry.gamecenter.tv.login"));
            } catch (Exception e) {
            }
        }

        public void unregister() {
            try {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an AccountInformation under "result" is ignored.
            AccountInformation accountInformation = intent.getParcelableExtra("result");
            if (accountInformation != null) {
                hidePanel();
            }
        }
    }

    private StatusViewFactory itemFactory;
    private ClickCallback callback;
    /**
     * One listener is shared by every expanded item view and forwards clicks to callback when one
     * is set.
     */
    private android.view.View.OnClickListener itemClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onItemClick(v);
            }
        }
    };

}
