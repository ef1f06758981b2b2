/*
 * Lays out a horizontally scrolling row of item tiles built from item groups, keeps a border
 * painter around the focused tile, and scrolls so the focused tile stays on screen. setItems
 * rebuilds everything: an account tile first when no account is saved, then a fixed two-tile
 * group, then the caller's groups. Each group is turned into views and stored with those views in
 * items, which onMeasure, onLayout and removeView all walk in order. Focus changes feed
 * scrollToView, whose Scroller motion computeScroll applies frame by frame. When a login broadcast
 * arrives, the account tile collapses toward the top right and is removed once its animation ends.
 */
package com.taldavia.ext.widget;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.taldavia.ext.model.AccountHelper;
import com.taldavia.ext.model.AccountInformation;
import com.taldavia.ext.model.ItemData;
import com.taldavia.ext.model.ItemGroup;
import com.ry.gamecenter.tv.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.DeviceInfo;

public class RecommendLayout extends ViewGroup
    implements android.view.View.OnFocusChangeListener
{
    /**
     * Listens through the local broadcast manager for the login action while the account tile is
     * shown.
     */
    class LoginReceiver extends BroadcastReceiver
    {

        public void register()
        {
            // Unregistering first keeps the receiver from being registered twice when setItems
            // runs again without a login; failures in either call are swallowed.
            unregister();
            try
            {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, new IntentFilter("com.ry.gamecenter.tv.login"));
            }
            catch(Exception exception) { }
        }

        public void unregister()
        {
            try
            {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
            }
            catch(Exception exception) { }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only an intent carrying a non-null result account triggers the collapse; child 0 is
            // taken to be the account tile, which setItems adds first whenever it exists.
            if((AccountInformation)intent.getParcelableExtra("result") != null)
            {
                if(getChildAt(0) != null)
                {
                    getChildAt(0).requestFocus();
                    // The collapse runs 500 ms after the focus request.
                    postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            ((ItemAccount)getChildAt(0)).addAnimatorListener(new android.animation.Animator.AnimatorListener() {

                                @Override
                                public void onAnimationCancel(Animator animator)
                                {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator)
                                {
                                    // The overridden removeView also drops the tile's group from
                                    // items, so the next measure and layout close its column.
                                    removeView(getChildAt(0));
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator)
                                {
                                }

                                @Override
                                public void onAnimationStart(Animator animator)
                                {
                                }
                            });
                            // The target point is near the top right of the screen. Example: a
                            // screen 1920 wide with right padding 60 and panel height 80 gives x
                            // 1860 and y 40.
                            float paddingRight = getResources().getDimension(R.dimen.top_panel_padding_right);
                            float topPanelHeight = getResources().getDimension(R.dimen.default_status_bar_top_panel_height);
                            ((ItemAccount)getChildAt(0)).focusAndCollapse(DeviceInfo.getScreenWidth() - (int)paddingRight, (int)(topPanelHeight / 2.0F));
                            borderPainter.setFocusedView(null);
                            // After the first handled login, later login broadcasts are ignored
                            // until createLoginEntry registers again.
                            unregister();
                        }

                    }, 500L);
                }
            }
        }
    }


    public RecommendLayout(Context context)
    {
        super(context);
        items = new ArrayList<Pair<ItemGroup, View[]>>();
        // init replaces this value with the recommend_margin dimension.
        margin = 159;
        focusEnabled = true;
        // Both flags make the next onLayout call requestInitialFocus.
        needsFocusInit = true;
        needsBorderInit = true;
        init();
    }

    public RecommendLayout(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        items = new ArrayList<Pair<ItemGroup, View[]>>();
        margin = 159;
        focusEnabled = true;
        needsFocusInit = true;
        needsBorderInit = true;
        init();
    }

    public RecommendLayout(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        items = new ArrayList<Pair<ItemGroup, View[]>>();
        margin = 159;
        focusEnabled = true;
        needsFocusInit = true;
        needsBorderInit = true;
        init();
    }

    private int maxWidth(View views[])
    {
        // Returns 0 for an empty array; for widths 200, 340 and 150 it returns 340.
        int max = 0;
        int count = views.length;
        for(int i = 0; i < count; i++)
        {
            View view = views[i];
            if(max < view.getMeasuredWidth())
                max = view.getMeasuredWidth();
        }

        return max;
    }

    private void scrollToView(View view)
    {
        // The view's on-screen left is used for the tests, and its content position getX is used
        // for the scroll distance.
        int scrollX = getScrollX();
        int width = view.getMeasuredWidth();
        int left = (int)view.getX();
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        // The test reduces to screen left plus 1.5 widths exceeding the screen width. Example:
        // screenWidth 1920, width 400, scrollX 0 and the view at 1800 give a scroll of 1800 + 400
        // - 0 - 1920 + 200 = 480, leaving its right edge 200 pixels from the screen edge.
        if(width + location[0] - screenWidth > 0 || width + location[0] - screenWidth > -width / 2)
            scroller.startScroll(scrollX, 0, left + width - scrollX - screenWidth + width / 2, 0);
        // A view within half its width of the left screen edge is scrolled so that it starts half
        // a width in; if both tests pass, this second startScroll replaces the first.
        if(location[0] <= width / 2)
            scroller.startScroll(scrollX, 0, left - scrollX - width / 2, 0);
    }

    private void layoutView(View view, int left, int top)
    {
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    private void init()
    {
        // The container itself takes no focus, so focus lands on its item children.
        setFocusable(false);
        setFocusableInTouchMode(false);
        margin = (int)getResources().getDimension(R.dimen.recommend_margin);
        borderPainter = new BorderPainter(this);
        scroller = new Scroller(getContext());
        // The screen width is read once here and used by scrollToView.
        screenWidth = DeviceInfo.getScreenWidth();
        loginReceiver = new LoginReceiver();
        setupLayoutTransition();
    }

    private ItemGroup createHallEntry()
    {
        ItemData played = new ItemData(ItemData.ItemType.block, R.drawable.item_fix_played, "", null, null, "hallplayed://");
        ItemData manage = new ItemData(ItemData.ItemType.block, R.drawable.item_fix_manage, "", null, null, "hallmanage://");
        // Layout type 3 stacks its two views, played above manage.
        return new ItemGroup(3, new ItemData[] {
            played, manage
        });
    }

    private ItemGroup createLoginEntry()
    {
        ItemGroup itemgroup;
        itemgroup = null;
        // When an account is already saved, no tile is created and the receiver stays
        // unregistered; otherwise listening starts here.
        if(AccountHelper.load(getContext()) == null)
        {
            loginReceiver.register();
            // Layout type 0 places this single view alone in its column.
            ItemData itemdata = new ItemData(ItemData.ItemType.account, R.drawable.item_account_not_login, "", null, null, "halllogin://");
            itemgroup = new ItemGroup(0, new ItemData[] {
                itemdata
            });
        }
        return itemgroup;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Leaving the screen without logging in stops listening for the login.
        loginReceiver.unregister();
        super.onDetachedFromWindow();
    }

    private void setupLayoutTransition()
    {
        layoutTransition = new LayoutTransition();
        setLayoutTransition(layoutTransition);
        // The appearing and disappearing animators are turned off, the change animators stay, and
        // every duration is set to the change-disappearing one.
        Animator animator = layoutTransition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, animator);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, null);
        layoutTransition.setDuration(layoutTransition.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
    }

    /**
     * Points the border at the focused child's border view, focusing child 0 first when nothing
     * has focus; the casts need every child to be an ItemBase.
     */
    public void requestInitialFocus()
    {
        View view = getFocusedChild();
        if(view == null)
        {
            if(getChildAt(0) != null)
            {
                getChildAt(0).requestFocus();
                ItemBase itembase = (ItemBase)getChildAt(0);
                borderPainter.setFocusedView(itembase.getViewBorder());
            }
        } else
        {
            ItemBase itembase1 = (ItemBase)getFocusedChild();
            borderPainter.setFocusedView(itembase1.getViewBorder());
        }
    }

    public void setItems(ItemGroup groups[])
    {
        // The InLayout variants skip a layout request per change; one requestLayout follows once
        // all views are added.
        removeAllViewsInLayout();
        items.clear();
        if(itemBuilder == null)
            itemBuilder = new ItemViewFactory(getContext());
        // Group order here becomes both the child order and the items order: account tile, fixed
        // hall group, then the given groups. The child-index checks in onFocusChange and
        // LoginReceiver rely on this order.
        ArrayList allGroups = new ArrayList();
        ItemGroup loginEntry = createLoginEntry();
        if(loginEntry != null)
            allGroups.add(loginEntry);
        allGroups.add(createHallEntry());
        int count = groups.length;
        for(int i = 0; i < count; i++)
        {
            allGroups.add(groups[i]);
        }

        Iterator iterator = allGroups.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ItemGroup group = (ItemGroup)iterator.next();
            View views[] = itemBuilder.buildViews(group);
            // Each group keeps its own views, so measure and layout can place them by the group's
            // layout type.
            items.add(new Pair(group, views));
            int viewCount = views.length;
            for(int i = 0; i < viewCount; i++)
            {
                View view = views[i];
                view.setOnFocusChangeListener(this);
                addViewInLayout(view, -1, (new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)), true);
            }
        } while(true);
        requestLayout();
        // Redraws again 200 ms after the layout request.
        postDelayed(new Runnable() {

            @Override
            public void run()
            {
                invalidate();
            }

            }, 200L);
        // The next onLayout points the border at the focused child, or at the first child.
        needsBorderInit = true;
    }

    @Override
    public void computeScroll()
    {
        // While the Scroller motion started by scrollToView runs, each frame moves the scroll
        // position and schedules another frame.
        if(scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // The border is drawn only while some child holds focus.
        if(getFocusedChild() != null && getChildCount() > 0)
            borderPainter.draw(canvas);
    }

    public BorderPainter getBorderPainter()
    {
        return borderPainter;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // The view that loses focus is recorded first, so when focus then arrives elsewhere the
        // previous holder is known.
        if(!hasFocus)
            lastFocusedView = view;
        // Focus reaching the first child from anywhere but children 1 and 2, or reaching a non-item view, goes back
        if(lastFocusedView != null && lastFocusedView != getChildAt(1) && lastFocusedView != getChildAt(2) && hasFocus && view != null && getChildAt(0) == view || !(view instanceof ItemBase))
        {
            // Example: focus moving from child 4 to child 0 goes back to child 4, while focus
            // moving from child 1 to child 0 stays; before any focus has been lost,
            // lastFocusedView is null and child 0 keeps focus.
            lastFocusedView.requestFocus();
        } else
        {
            // The external listener sees every focus change that is not sent back, both gains and
            // losses.
            if(focusChangeListener != null)
                focusChangeListener.onItemFocusChanged(view, hasFocus);
            if(hasFocus && view != null && getChildCount() != 0 && (view instanceof ViewBorderProvider))
            {
                // Only gains on views that provide a border scroll the row and move the border.
                scrollToView(view);
                borderPainter.setFocusedView(((ViewBorderProvider)view).getViewBorder());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if(getChildCount() != 0)
        {
            // top is half the height minus one item height, centering a column two item heights
            // tall. Example: height 720 and item height 200 give top 160, so such a column spans
            // 160 to 560.
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.base_item_class_3_height);
            int left = margin;
            int top = getMeasuredHeight() / 2 - itemHeight;
            int index = 0;
            do
            {
                if(index >= items.size())
                    break;
                Pair<ItemGroup, View[]> pair = items.get(index);
                int layoutType = pair.first.getLayoutType();
                View views[] = pair.second;
                // Layout types: 0 is a single view; 1 is one view above two side by side; 2 is two
                // side by side above one; 3 is two stacked. Each type needs at least that many
                // views in its group.
                if(layoutType == 0)
                {
                    int right = left + views[0].getMeasuredWidth();
                    int bottom = top + views[0].getMeasuredHeight();
                    views[0].layout(left, top, right, bottom);
                    layoutView(views[0], left, top);
                    left += views[0].getMeasuredWidth();
                } else
                if(layoutType == 1)
                {
                    layoutView(views[0], left, top);
                    int lowerTop = top + views[0].getMeasuredHeight();
                    layoutView(views[1], left, lowerTop);
                    layoutView(views[2], left + views[1].getMeasuredWidth(), lowerTop);
                    left += views[0].getMeasuredWidth();
                } else
                if(layoutType == 2)
                {
                    layoutView(views[0], left, top);
                    layoutView(views[1], left + views[0].getMeasuredWidth(), top);
                    layoutView(views[2], left, top + views[0].getMeasuredHeight());
                    // Type 2 advances by the width of its bottom view; the other types advance by
                    // the width of their first view.
                    left += views[2].getMeasuredWidth();
                } else
                if(layoutType == 3)
                {
                    layoutView(views[0], left, top);
                    layoutView(views[1], left, top + views[0].getMeasuredHeight());
                    left += views[0].getMeasuredWidth();
                }
                index++;
            } while(true);
            // Both flags lead to the same call, and each is cleared after its first use.
            if(needsFocusInit)
            {
                requestInitialFocus();
                needsFocusInit = false;
            }
            if(needsBorderInit)
            {
                requestInitialFocus();
                needsBorderInit = false;
            }
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(getChildCount() != 0)
        {
            // Children get the parent's own specs unchanged.
            for(int k = 0; k < getChildCount(); k++)
                getChildAt(k).measure(widthMeasureSpec, heightMeasureSpec);

            if(items.size() <= 0)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int totalWidth = 0;
            for(Iterator iterator = items.iterator(); iterator.hasNext();)
            {
                Pair pair = (Pair)iterator.next();
                totalWidth += maxWidth((View[])pair.second);
            }

            // Example: groups whose widest views are 400 and 600, with margin 40, give a width of
            // 1080; the height spec passes through.
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(totalWidth + 2 * margin, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void removeView(View view)
    {
        // Drops every group containing the view, so measure and layout stop reserving its column;
        // then the child itself is removed.
        Iterator<Pair<ItemGroup, View[]>> iterator = items.iterator();
        while(iterator.hasNext())
        {
            View views[] = iterator.next().second;
            int i = views.length;
            for(int j = 0; j < i; j++)
                if(view == views[j])
                    iterator.remove();
        }
        super.removeView(view);
    }

    public void setFocusChangeListener(FocusChangeListener listener)
    {
        // Only one listener is kept, and a new call replaces the previous one.
        focusChangeListener = listener;
    }

    private static final String TAG = RecommendLayout.class.getSimpleName();
    private BorderPainter borderPainter;
    private FocusChangeListener focusChangeListener;
    private boolean focusEnabled;
    private boolean needsBorderInit;
    private boolean needsFocusInit;
    private int screenWidth;
    private Scroller scroller;
    private View lastFocusedView;
    private LayoutTransition layoutTransition;
    private ItemViewFactory itemBuilder;
    private LoginReceiver loginReceiver;
    private int margin;
    private ArrayList<Pair<ItemGroup, View[]>> items;

}
