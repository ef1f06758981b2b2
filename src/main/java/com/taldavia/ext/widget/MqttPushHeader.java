/*
 * Header for a push message list that shows an unread count and a clear button, both working on
 * PushManager source 2. A click on the clear image deletes that source's messages, while
 * refreshCount rereads the unread count and sets the label. The delete does not refresh the count,
 * so the owner calls refreshCount to update the display.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavia.ext.push.PushManager;
import com.ry.gamecenter.tv.R;

public class MqttPushHeader extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener{
	TextView messageCountView;
	ImageView clearImageView;
	
	public MqttPushHeader(Context context) {
		super(context);
		initView();
	}

	public MqttPushHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MqttPushHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		inflate(getContext(), R.layout.mqtt_push_header, this);
		messageCountView = (TextView) findViewById(R.id.localpush_messagecount);
		clearImageView = (ImageView) findViewById(R.id.localpush_clearimage);
		clearImageView.setOnClickListener(this);
	}
	
	public void refreshCount(){
		// Uses the same source code 2 as the delete in onClick, so the count covers the messages
		// the clear button removes.
		int count = PushManager.getInstance(getContext()).countUnread(2);
		messageCountView.setText("未读的消息(" + count + ")");  
		this.invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	/**
	 * The returned image already has this header as its click listener; setting another listener
	 * replaces the delete.
	 */
	public ImageView getClearImage(){
		return this.clearImageView;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void onClick(View v) {
		// Deletes the messages; the label keeps the old count until refreshCount is called.
		PushManager.getInstance(this.getContext()).deleteBySource(2);
	}

}
