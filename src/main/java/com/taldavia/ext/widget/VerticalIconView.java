/*
 * A focusable, fixed-size item that shows a status bar item's icon and trimmed title from an
 * inflated layout. It is always measured at two dimension resources, whatever the parent asks for.
 * Through ViewBorderProvider it names its icon as the child a border should surround.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavia.ext.model.StatusBarItem;
import com.ry.gamecenter.tv.R;

public class VerticalIconView extends FrameLayout implements ViewBorderProvider {
	
	private StatusBarItem item;
	private ImageView icon;
	private TextView text;
	
	private int width, height;
	
	public VerticalIconView(Context context) {
		this(context, null);
	}

	public VerticalIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView(){
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// Inflating with this as root attaches the layout as a child, so the ids are looked up
		// inside this view.
		View child = inflate(getContext(), R.layout.view_item_big_status_icon, this);
		icon = (ImageView)child.findViewById(R.id.icon);
		text = (TextView)child.findViewById(R.id.text);
		
		width = getResources().getDimensionPixelSize(R.dimen.vertical_icon_view_width);
		height = getResources().getDimensionPixelSize(R.dimen.vertical_icon_view_height);
	}
	
	/**
	 * The item is always stored, but the views change only when both its icon and its title are
	 * non-null; otherwise the previous icon and text stay on screen.
	 */
	public void setStatusBarItem(StatusBarItem item){
		this.item = item;
		if(icon != null && text != null 
				&& item != null  && item.getIcon() != null
				&& item.getTitle() != null){
			
			icon.setImageBitmap(item.getIcon());
			text.setText(item.getTitle().trim());
		}
	}
	
	public IconStatus getIconStatus(){
		return IconStatus.large;
	}
	
	public StatusBarItem getStatusBarItem(){
		return item;
	}
	
	@Override
	public View getViewBorder() {
		return icon;
	}
	
	/**
	 * The parent's specs are ignored, so the size is always the dimension values read in initView.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
	
	public void setTextColor(int color){
		if(text != null){
			text.setTextColor(color);
		}
	}
}
