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

/**
 * Horizontally scrolling row of item groups: an optional login tile, the hall tiles, then the
 * given groups, with a shared focus border.
 */
public class RecommendLayout extends ViewGroup
    implements android.view.View.OnFocusChangeListener
{
    class LoginReceiver extends BroadcastReceiver
    {

        public void register()
        {
            // Unregistering first keeps a repeated register from adding the receiver twice.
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
            // Only a broadcast carrying an account result removes the login tile; any other login
            // broadcast is ignored.
            if((AccountInformation)intent.getParcelableExtra("result") != null)
            {
                if(getChildAt(0) != null)
                {
                    getChildAt(0).requestFocus();
                    // The delay gives the focus request time to settle before the account tile
                    // starts collapsing.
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
                                    // The login tile is removed only when its collapse animation
                                    // ends, which also drops its group from the item list.
                                    removeView((ItemAccount)getChildAt(0));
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
                            float f = getResources().getDimension(R.dimen.top_panel_padding_right);
                            float f1 = getResources().getDimension(R.dimen.default_status_bar_top_panel_height);
                            ((ItemAccount)getChildAt(0)).focusAndCollapse(DeviceInfo.getScreenWidth() - (int)f, (int)(f1 / 2.0F));
                            // The border is cleared so it does not stay on the tile while it
                            // shrinks away.
                            borderPainter.setFocusedView((View)null);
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
        margin = 159;
        focusEnabled = true;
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

    public RecommendLayout(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        items = new ArrayList<Pair<ItemGroup, View[]>>();
        margin = 159;
        focusEnabled = true;
        needsFocusInit = true;
        needsBorderInit = true;
        init();
    }

    private int maxWidth(View aview[])
    {
        int i = 0;
        View aview1[] = aview;
        int j = aview1.length;
        for(int k = 0; k < j; k++)
        {
            View view = aview1[k];
            if(i < view.getMeasuredWidth())
                i = view.getMeasuredWidth();
        }

        return i;
    }

    private void scrollToView(View view)
    {
        int i = getScrollX();
        int j = view.getMeasuredWidth();
        int k = (int)view.getX();
        int ai[] = new int[2];
        view.getLocationOnScreen(ai);
        // Scrolls right when the view's right edge comes within half its width of the screen edge,
        // leaving half a view width of space past it.
        if(j + ai[0] - screenWidth > 0 || j + ai[0] - screenWidth > -j / 2)
            scroller.startScroll(i, 0, k + j - i - screenWidth + j / 2, 0);
        // Scrolls left when the view's left edge is within half its width of the screen's left
        // side.
        if(ai[0] <= j / 2)
            scroller.startScroll(i, 0, k - i - j / 2, 0);
    }

    private void layoutView(View view, int i, int j)
    {
        view.layout(i, j, i + view.getMeasuredWidth(), j + view.getMeasuredHeight());
    }

    private void init()
    {
        setFocusable(false);
        setFocusableInTouchMode(false);
        margin = (int)getResources().getDimension(R.dimen.recommend_margin);
        borderPainter = new BorderPainter(this);
        scroller = new Scroller(getContext());
        screenWidth = DeviceInfo.getScreenWidth();
        loginReceiver = new LoginReceiver();
        setupLayoutTransition();
    }

    private ItemGroup createHallEntry()
    {
        ItemData itemdata = new ItemData(ItemData.ItemType.block, R.drawable.item_fix_played, "", null, null, "hallplayed://");
        ItemData itemdata1 = new ItemData(ItemData.ItemType.block, R.drawable.item_fix_manage, "", null, null, "hallmanage://");
        return new ItemGroup(3, new ItemData[] {
            itemdata, itemdata1
        });
    }

    /**
     * Returns null once an account is saved; otherwise it shows the login tile and listens for the
     * login result.
     */
    private ItemGroup createLoginEntry()
    {
        ItemGroup itemgroup;
        itemgroup = null;
        if(AccountHelper.load(getContext()) == null)
        {
            loginReceiver.register();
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
        // Only the appearing animation is kept; the disappearing and change-disappearing animators
        // are turned off, and every duration is set to the appearing one.
        Animator animator = layoutTransition.getAnimator(1);
        layoutTransition.setAnimator(1, animator);
        layoutTransition.setAnimator(3, null);
        layoutTransition.setAnimator(2, null);
        layoutTransition.setDuration(layoutTransition.getDuration(1));
    }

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

    /**
     * Rebuilds every child. The login and hall groups always come before the given groups, so
     * child 0 is the login tile when there is no account.
     */
    public void setItems(ItemGroup aitemgroup[])
    {
        removeAllViewsInLayout();
        items.clear();
        if(itemBuilder == null)
            itemBuilder = new ItemViewFactory(getContext());
        ArrayList arraylist = new ArrayList();
        ItemGroup itemgroup = createLoginEntry();
        if(itemgroup != null)
            arraylist.add(itemgroup);
        arraylist.add(createHallEntry());
        ItemGroup aitemgroup1[] = aitemgroup;
        int i = aitemgroup1.length;
        for(int j = 0; j < i; j++)
        {
            ItemGroup itemgroup1 = aitemgroup1[j];
            arraylist.add(itemgroup1);
        }

        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ItemGroup itemgroup2 = (ItemGroup)iterator.next();
            View aview[] = itemBuilder.buildViews(itemgroup2);
            items.add(new Pair(itemgroup2, aview));
            View aview1[] = aview;
            int k = aview1.length;
            for(int l = 0; l < k; l++)
            {
                View view = aview1[l];
                view.setOnFocusChangeListener(this);
                addViewInLayout(view, -1, (new android.view.ViewGroup.LayoutParams(-2, -2)), true);
            }
        } while(true);
        requestLayout();
        // The delayed invalidate redraws the border once the new children have been laid out.
        postDelayed(new Runnable() {

            @Override
            public void run()
            {
                invalidate();
            }

            }, 200L);
        needsBorderInit = true;
    }

    @Override
    public void computeScroll()
    {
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
        if(getFocusedChild() != null && getChildCount() > 0)
            borderPainter.draw(canvas);
    }

    public BorderPainter getBorderPainter()
    {
        return borderPainter;
    }

    @Override
    public void onFocusChange(View view, boolean flag)
    {
        // Remembers the view that just lost focus, so focus can be sent back to it.
        if(!flag)
            lastFocusedView = view;
        // Focus reaching the first child from anywhere but children 1 and 2, or reaching a non-item view, goes back
        if(lastFocusedView != null && lastFocusedView != getChildAt(1) && lastFocusedView != getChildAt(2) && flag && view != null && getChildAt(0) == view || !(view instanceof ItemBase))
        {
            // Sends focus back to the view that last lost it.
            lastFocusedView.requestFocus();
        } else
        {
            if(focusChangeListener != null)
                focusChangeListener.onItemFocusChanged(view, flag);
            // Only ViewBorderProvider children scroll the row and move the border.
            if(flag && view != null && getChildCount() != 0 && (view instanceof ViewBorderProvider))
            {
                scrollToView(view);
                borderPainter.setFocusedView(((ViewBorderProvider)view).getViewBorder());
            }
        }
    }

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l)
    {
        if(getChildCount() != 0)
        {
            int i1 = getResources().getDimensionPixelSize(R.dimen.base_item_class_3_height);
            int j1 = margin;
            // Groups are placed so their top sits one class-3 item height above the vertical
            // center.
            int k1 = getMeasuredHeight() / 2 - i1;
            int l1 = 0;
            do
            {
                if(l1 >= items.size())
                    break;
                Pair pair = (Pair)items.get(l1);
                int i2 = ((ItemGroup)pair.first).getLayoutType();
                View aview[] = (View[])pair.second;
                // Types: 0 is one tile; 1 is one tile over two side-by-side tiles; 2 is two tiles
                // side by side over one; 3 is two stacked tiles. The left edge advances by each
                // group's width.
                if(i2 == 0)
                {
                    View view2 = aview[0];
                    int k2 = j1 + aview[0].getMeasuredWidth();
                    int l2 = k1 + aview[0].getMeasuredHeight();
                    view2.layout(j1, k1, k2, l2);
                    layoutView(aview[0], j1, k1);
                    j1 += aview[0].getMeasuredWidth();
                } else
                if(i2 == 1)
                {
                    layoutView(aview[0], j1, k1);
                    int i3 = k1 + aview[0].getMeasuredHeight();
                    layoutView(aview[1], j1, i3);
                    layoutView(aview[2], j1 + aview[1].getMeasuredWidth(), i3);
                    j1 += aview[0].getMeasuredWidth();
                } else
                if(i2 == 2)
                {
                    layoutView(aview[0], j1, k1);
                    layoutView(aview[1], j1 + aview[0].getMeasuredWidth(), k1);
                    layoutView(aview[2], j1, k1 + aview[0].getMeasuredHeight());
                    j1 += aview[2].getMeasuredWidth();
                } else
                if(i2 == 3)
                {
                    layoutView(aview[0], j1, k1);
                    layoutView(aview[1], j1, k1 + aview[0].getMeasuredHeight());
                    j1 += aview[0].getMeasuredWidth();
                }
                l1++;
            } while(true);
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
    protected void onMeasure(int i, int j)
    {
        if(getChildCount() != 0)
        {
            for(int k = 0; k < getChildCount(); k++)
                getChildAt(k).measure(i, j);

            if(items.size() <= 0)
            {
                super.onMeasure(i, j);
                return;
            }
            int l = 0;
            for(Iterator iterator = items.iterator(); iterator.hasNext();)
            {
                Pair pair = (Pair)iterator.next();
                l += maxWidth((View[])pair.second);
            }

            // The width is the sum of each group's widest child plus a margin on both sides; the
            // height is passed through as given.
            setMeasuredDimension(android.view.View.MeasureSpec.makeMeasureSpec(l + 2 * margin, 0x40000000), j);
        } else
        {
            super.onMeasure(i, j);
        }
    }

    @Override
    public void removeView(View view)
    {
        // Removing a view also drops its whole group from the list, so onLayout no longer reserves
        // space for it.
        Iterator<Pair<ItemGroup, View[]>> iterator = items.iterator();
        while(iterator.hasNext())
        {
            View aview[] = iterator.next().second;
            int i = aview.length;
            for(int j = 0; j < i; j++)
                if(view == aview[j])
                    iterator.remove();
        }
        super.removeView(view);
    }

    public void setFocusChangeListener(FocusChangeListener focuschangelistener)
    {
        focusChangeListener = focuschangelistener;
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
