/*
 * Shows the QR code layout with the action bar hidden; its layout key is the fully qualified class
 * name rather than a short literal.
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.view.View;

import com.taldavia.ext.app.GameHallActivity;
import com.ry.gamecenter.tv.R;

public class QRCodeActivity extends GameHallActivity {
	
	@Override
	public String initLayout() {
		return QRCodeActivity.class.getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_fragment);
		getActionBarView().setVisibility(View.GONE);
	}
}
