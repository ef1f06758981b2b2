/*
 * Push message list that keeps its focus border on the selected row. Both constructors set a line
 * divider and register this as the list's focus listener. onItemSelected stores the row position
 * and moves the border, onFocusChange restores the selection when the list regains focus, and
 * onItemClick opens the clicked message's scheme and logs the click.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.taldavia.ext.HallApp;
import com.taldavia.ext.act.push.PushMessage;
import com.taldavia.ext.app.GameHallActivity;
import com.taldavia.ext.push.PushManager;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

public class MqttPushLoadListView extends PushLoadListView implements View.OnFocusChangeListener{
	
	public MqttPushLoadListView(Context context) {
		super(context);
		// listView comes from the superclass constructor, which has already run by this line.
		listView.setDivider(getContext().getResources().getDrawable(R.drawable.line));
		listView.setOnFocusChangeListener(this);
	}

	public MqttPushLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView.setDivider(getContext().getResources().getDrawable(R.drawable.line));
		listView.setOnFocusChangeListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When focus leaves, the border's focused view is cleared. When focus returns, the
		// remembered selection is restored and that row becomes the focused view.
		if(!hasFocus){
			borderPainter.setFocusedView(null);
		}else{
			listView.setSelection(getCurrentSelectedItem());
			View selectView = listView.getSelectedView();
			if(selectView != null){
				borderPainter.setFocusedView(selectView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		if(view != null){
			// Each row's tag has to hold its PushMessage, and context has to be a GameHallActivity
			// for the cast in the tracking call.
			PushMessage message = (PushMessage) view.getTag();	
			PushManager.getInstance(context).openScheme(message);
			
			EventTracer.getInstance().trackEvent(((GameHallActivity)context).initLayout(),
			                "mqttItem_click", message.getTitle(), "", "", "",HallApp.sessionId);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		borderPainter.setFocusedView(view);
		// Stores the position in the inherited selectedItem field after the border has moved to
		// the new row.
		selectedItem = pos;
	}

}
