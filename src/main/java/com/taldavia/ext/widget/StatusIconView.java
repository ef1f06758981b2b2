/*
 * Shows a status-bar entry as an icon and a title side by side inside a FrameLayout. initViews
 * creates both children once, and bindItem then picks which of them are visible and what they
 * show, going by the item's icon and trimmed title. onMeasure adds up the children's widths with
 * gaps between them. onLayout places the icon and then the title from left to right, both
 * bottom-aligned on a line at 80% of the view's height. The icon view is also the border target
 * handed out through ViewBorderProvider.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavia.ext.model.StatusBarItem;
import com.ry.gamecenter.tv.R;

/**
 * 游戏状态栏图标的显示
 * {@link StatusBarItem}
 */
public class StatusIconView extends FrameLayout implements ViewBorderProvider {
	private final static String TAG = StatusIconView.class.getSimpleName();
	private ImageView iconView;
	private TextView titleView;
	private StatusBarItem statusBarItem;
	/**
	 * Gap in pixels between icon and title, read from R.dimen.internal_padding; onMeasure and
	 * onLayout both add it, so the measured width and the laid-out positions agree.
	 */
	private int padding;

	public StatusIconView(Context context) {
		super(context);
		initViews();
	}

	/** 
	 * @see android.view.View#View(Context, AttributeSet)
	 */
	public StatusIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * 初始化视图,title 跟图标
	 */
	private void initViews() {
		// Both constructors run this, so iconView and titleView exist before bindItem, onMeasure
		// or onLayout touch them.
		padding = getResources().getDimensionPixelSize(
				R.dimen.internal_padding);
		float textSize = getResources().getDimensionPixelSize(
                R.dimen.small_status_bar_text_size);
		iconView = new ImageView(getContext());
		titleView = new TextView(getContext());
		/**
		 * 默认的显示颜色
		 */
		titleView.setTextColor(Color.WHITE);
        // The size already comes from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps it from
        // being scaled a second time as sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Child order matters: the icon is child 0 and the title child 1, which is the order
		// onMeasure sums them in.
		addView(iconView, new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
		addView(titleView, new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 绑定状态栏的数据,如果title与icon都没有则不做处理，如果只用title，则只显示title
	 * @param item {@link StatusBarItem}
	 */
	public void bindItem(StatusBarItem item) {
		// 设置当前绑定的状态栏
		statusBarItem = item;
        // item must be non-null. A title that is blank after trimming counts as absent. Example: a
        // null icon with title "  " fails the first branch (blank title), the second (no icon) and
        // the third (title not null), then lands in the empty fourth branch, so both children keep
        // whatever an earlier binding left.
        if (item.getIcon() == null
                && item.getTitle() != null
                && !item.getTitle().trim().isEmpty()) {
            // INVISIBLE keeps the icon's measured width, so onLayout still places the title after
            // the icon's slot.
            iconView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle().trim());
        } else if ((item.getTitle() == null || item.getTitle().trim()
                .isEmpty())
                && item.getIcon() != null) {
            // Icon only: the title becomes INVISIBLE. Each branch shows the child it sets, so a
            // view rebound from one state to another shows the child hidden by the earlier call.
            titleView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(item.getIcon());
        } else if (item.getIcon() == null && item.getTitle() == null) {
            // item里面icon与title都没有
        } else if (item.getIcon() == null
                || item.getTitle() == null
                || item.getTitle().trim().isEmpty()) {
        } else {
            // Both present: both children are shown and the title is trimmed, so " Lv 3 " appears
            // as "Lv 3".
            titleView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle().trim());
            iconView.setImageBitmap(item.getIcon());
        }
	}

	/**
	 * 默认值显示为small
	 * @return IconStatus<small>  {@link IconStatus}
	 */
	public IconStatus getIconStatus() {
		// Fixed value; nothing in the class changes it.
		return IconStatus.small;
	}

	/**
	 * Returns the item last passed to bindItem, or null before the first bind.
	 */
	public StatusBarItem getStatusBarItem() {
		return statusBarItem;
	}
	/**
	 * ViewBorderProvider 接口的方法
	 * 返回边框
	 */
	@Override
	public View getViewBorder() {
		// The icon, not the whole view, is the area a border is drawn around.
		return iconView;
	}

    /**
     * Example: a height of 50 puts the bottom line at (int)(50*0.8f) = 40, so an icon 30 high
     * spans 10 to 40. With padLeft 4, padRight 4, icon width 40 and padding 8, the icon covers 4
     * to 48 and the title starts at 56; the right padding is counted inside the icon's span.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int height = this.getMeasuredHeight();
        int padLeft = this.getPaddingLeft();
        int padRight = this.getPaddingRight();
        if (childCount > 0) {
            View iView = iconView;
            View tView = titleView;
            int iWidth = iView.getMeasuredWidth();
            int iHeight = iView.getMeasuredHeight();
            int tWidth = tView.getMeasuredWidth();
            int tHeight = tView.getMeasuredHeight();
            iView.layout(padLeft, (int) (height * 0.8f) - iHeight, padLeft + padRight + iWidth, (int) (height * 0.8f));
            // With the two children from initViews this branch runs and the title sits padding
            // pixels right of the icon; the else branch puts it directly against the icon.
            if (getChildCount() == 2) {
                tView.layout(
                        padLeft + padRight + iWidth + padding,
                        (int) (height * 0.8f) - tHeight,
                        padLeft + padRight + padding + iWidth + tWidth,
                        (int) (height * 0.8f));
            } else {
                tView.layout(
                        padLeft + padRight + iWidth,
                        (int) (height * 0.8f) - tHeight,
                        padLeft + padRight + iWidth + tWidth,
                        (int) (height * 0.8f));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, the loop then measures each child against the same specs,
        // and the width computed below replaces the one FrameLayout chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int width = 0;

        // With two children the gap is added once per child, so the total holds two gaps: icon 40
        // and title 60 with padding 8 give 40+8+60+8 = 116.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildCount() == 2) {
                width += getChildAt(i).getMeasuredWidth() + padding;
            } else {
                width += getChildAt(i).getMeasuredWidth();
            }
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width
                , MeasureSpec.EXACTLY), heightMeasureSpec);

    }    
	/**
	 * 设置文本颜色
	 */
    public void setTextColor(int color) {
        // titleView is created in every constructor; the check only matters if this runs before
        // initViews.
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }


}
