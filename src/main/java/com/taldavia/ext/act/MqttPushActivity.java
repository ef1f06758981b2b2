/*
 * Shows the pushed messages: the activity only hides the action bar and inflates the push layout,
 * with no state or key handling of its own.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.View;

import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

/**
 * MQTT push messages, hallpushmqtt://.
 */
public class MqttPushActivity extends GameHallActivity {

	@Override
	public String initLayout() {
		return "mqttpush";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		setContentView(R.layout.act_mqtt_push);
	}
}
