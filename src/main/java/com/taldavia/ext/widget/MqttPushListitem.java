/*
 * A PushListItem subclass that adds no behavior; its three constructors only pass their arguments
 * to the matching PushListItem constructors.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MqttPushListitem  extends PushListItem{
	
	public MqttPushListitem(Context context) {
		super(context);
	}

	public MqttPushListitem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MqttPushListitem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
