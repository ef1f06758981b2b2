/*
 * A compound view that inflates push_button_group into itself and shows a push message's title and
 * icon. All three constructors run initViews, so messageCount and icon exist before any other
 * method runs. Focus and click handling are routed to the title TextView rather than to the group.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavia.ext.act.push.PushHeaderInfo;
import com.ry.gamecenter.tv.R;

public class pushButtonGroup extends LinearLayout{

	private PushHeaderInfo headerInfo;

	private ImageView icon;
	
	private TextView messageCount;

	
	public pushButtonGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public pushButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		
	}

	public pushButtonGroup(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews(){
		inflate(getContext(), R.layout.push_button_group, this);
		messageCount = (TextView) findViewById(R.id.push_msgcount);
		icon = (ImageView) findViewById(R.id.push_icon);
	}
	
	public void focusCount(){
		if(messageCount == null)return;
		messageCount.requestFocus();
	}
	
	public void setPushHeaderInfo(PushHeaderInfo pushHeaderInfo){
		// A null info is ignored, and the previous header and display are kept.
		if(pushHeaderInfo != null){
			headerInfo = pushHeaderInfo;
			
			String title  = headerInfo.getMessage().getInfo().getTitle();
			Bitmap bitmap = headerInfo.getMessage().getInfo().getIcon();
			
			// A title of 10 or more characters is cut to its first 10 plus "...". A 12-character
			// title becomes 13 characters, and an exact 10-character title also gains the
			// ellipsis.
			if(title.length() >= 10){
				title = title.substring(0,10) + "...";
			}
			messageCount.setText(title);
			icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	public void clearCountFocus(){
		if(messageCount == null)return;
		messageCount.clearFocus();
	}
	public PushHeaderInfo getPushHeaderInfo(){
		return headerInfo;
	}
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener goes only on messageCount, not on the group itself.
		messageCount.setOnClickListener(l);
	}
}
