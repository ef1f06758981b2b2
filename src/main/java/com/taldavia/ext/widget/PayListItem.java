/*
 * A list row that shows one PayOrder: its creation date, the game name, the price, and a status
 * text that never changes.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldavia.ext.act.pay.PayOrder;
import com.ry.gamecenter.tv.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PayListItem extends FrameLayout {

	private TextView timeView;
	private TextView nameView;
	private TextView priceView;
	private TextView statusView;

	public PayListItem(Context context) {
		super(context);
		initViews();
	}

	public PayListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PayListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.pay_item_layout, this);
		timeView = (TextView) findViewById(R.id.time);
		nameView = (TextView) findViewById(R.id.game_name);
		priceView = (TextView) findViewById(R.id.pay_price);
		statusView = (TextView) findViewById(R.id.pay_status);
	}

	public void setOrder(PayOrder order) {
		Calendar cal = Calendar.getInstance();
		// The creation time in milliseconds becomes a yyyy-MM-dd date in the device's default time
		// zone.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
		cal.setTimeInMillis(order.getCreateTime());
		timeView.setText(dataFormat.format(cal.getTime()));
		nameView.setText(order.getGameName());
		// The price is read as hundredths; multiplying by 1.0f forces float division, so 1999
		// shows as "19.99".
		priceView.setText(String.format("%.2f", order.getPrice() * 1.0f / 100));
		// Every order shows the same fixed status string.
		statusView.setText("交易完成");

	}
}
