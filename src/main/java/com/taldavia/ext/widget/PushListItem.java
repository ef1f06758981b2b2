/*
 * A list row for one push message. bind draws the message's icon bitmap as the background,
 * shortens long titles and contents, and formats the time as year, month and day with fixed
 * labels. It sets every view fully opaque for type 0 and dims them for type 1. The message is
 * stored as the row's tag so click handlers can get it back.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavia.ext.act.push.PushMessage;
import com.ry.gamecenter.tv.R;

public class PushListItem extends FrameLayout {
	private ImageView iconView;
	protected TextView titleView;
	protected TextView contentView;
	protected TextView timeView;
	/**
	 * Stored by every constructor because bind uses it for resources.
	 */
	protected Context context;

	public PushListItem(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PushListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews();
	}

	public PushListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.push_item_layout, this);
		iconView = (ImageView) findViewById(R.id.push_icon_image);
		titleView = (TextView) findViewById(R.id.push_title);
		contentView = (TextView) findViewById(R.id.push_contents);
		timeView = (TextView) findViewById(R.id.push_time);
	}

	public void bind(PushMessage msg) {
		BitmapDrawable bDrawable = new BitmapDrawable(context.getResources(), msg.getInfo().getIcon());
		iconView.setBackgroundDrawable(bDrawable);
		String title = msg.getInfo().getTitle();
		String content = msg.getInfo().getContent();
		// A title of 10 or more characters keeps its first 10 plus "...", so a 10-character title
		// still gets the dots.
		if (title.length() >= 10) {
			title = title.substring(0, 10) + "...";
		}
		// Content of 24 characters stays whole, but at 25 or more only the first 20 characters are
		// kept before "...".
		if (content.length() >= 25) {
			content = content.substring(0, 20) + "...";
		}
		titleView.setText(title);
		contentView.setText(content);
		// The Time uses the zone id "GMT+8"; its month field starts at 0, so 1 is added before
		// display.
		Time t = new Time("GMT+8");
		t.set(msg.getTime());
		int month=t.month+1;
		timeView.setText(t.year + "年" +month + "月" + t.monthDay +"日");
		// Types other than 0 and 1 leave each view's alpha as it was.
		if (msg.getType() == 0) {
			titleView.setAlpha(1.0f);
			contentView.setAlpha(1.0f);
			timeView.setAlpha(1.0f);
			iconView.setAlpha(1.0f);
		}
		if (msg.getType() == 1) {
			titleView.setAlpha(0.3f);
			contentView.setAlpha(0.3f);
			timeView.setAlpha(0.3f);
			iconView.setAlpha(0.7f);
		}
		setTag(msg);
	}
}
