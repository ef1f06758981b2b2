/*
 * Shows a payment QR code for the session passed in the launching intent and closes itself when a
 * matching status arrives. onCreate builds the layout, reads the "CustomPayBundle" extra, parses
 * it into CustomPayInfo and shows its pay URL as the QR code. It then registers a local receiver
 * for "com.tv.pay.status" and starts a PayStatusPoller with the map built from the same info.
 * Certain broadcast codes finish the activity. onDestroy then unregisters the receiver, stops
 * polling, releases the LaunchCounter service controller and resets the launch count.
 */
package com.pay.library.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.pay.library.widget.PayLayoutBuilder;
import com.pay.library.widget.QRCodeTextView;

import java.util.HashMap;
import java.util.Map;

import unnamed.CustomPayInfo;
import unnamed.LaunchCounter;
import unnamed.AppLog;
import unnamed.PayStatusPoller;

public class CustomPayAcitivty extends Activity {
	private QRCodeTextView qrCodeView;
    private PayStatusReceiver statusReceiver;
    private PayStatusPoller payHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PayLayoutBuilder.buildLayout(this));
		
		Log.e("payStatus","onCreate");
		// The cast relies on buildLayout placing a QRCodeTextView under QRCODE_VIEW_ID.
		qrCodeView = (QRCodeTextView) this.findViewById(PayLayoutBuilder.QRCODE_VIEW_ID);
		
        final Bundle bundle = getIntent().getBundleExtra("CustomPayBundle");
        final String sessionId = bundle.getString("sessionId");
        // With an empty session the page closes without a QR code or polling.
        if (TextUtils.isEmpty(sessionId)) {
            AppLog.log("Consume", "session is empty!!!");
            finish();
            return;
        }
        
        CustomPayInfo payInfo = CustomPayInfo.parse(bundle);
        // setText only queues the render; the bitmap is drawn on the main looper at the view's
        // measured size.
        qrCodeView.setText(payInfo.buildPayUrl());
		AppLog.log("Consume", payInfo.buildPayUrl());
		
        statusReceiver = new PayStatusReceiver();
        statusReceiver.register();
        Map<String, Object> params = new HashMap<String, Object>();
        params = payInfo.buildPayMap();
        
        // Polling is stopped in onDestroy; payHelper is set only here, so it is null there when
        // the session was empty.
        payHelper = new PayStatusPoller(getBaseContext());
        payHelper.start(params);
        
        AppLog.log("Consume", "sessionId:" + sessionId);
	}
	
	@Override
	protected void onDestroy() {
        // onDestroy also runs after the early finish() for an empty session, when the receiver was
        // never created, so each field is checked for null.
        if (statusReceiver != null) {
            statusReceiver.unregister();
        }
        if (payHelper != null) {
            payHelper.stop();
        }
        payHelper = null;
        if (LaunchCounter.service != null) {
            LaunchCounter.service.getController().release();
        }

        // The count is reset whether or not a service is present.
        LaunchCounter.resetLaunchCount();

        if (LaunchCounter.config != null) {
            // status code 101 is reported when this page closes
            LaunchCounter.config.onPayStatus(101);
        }
        super.onDestroy();
    }
	
	class PayStatusReceiver extends BroadcastReceiver {

        public void register() {
            // Unregistering first keeps a repeated register() from leaving two registrations; any
            // failure in either call is swallowed.
            unregister();
            try {
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this, new IntentFilter("com.tv.pay.status"));
            } catch (Exception e) {
                // ignore
            }
        }

        public void unregister() {
            try {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "code" extra reads as -1, which matches no case below, so the
            // page stays open.
            int code = intent.getIntExtra("code", -1);
            // Codes 200, 600, 211 and 205 each finish the page, and only 205 is logged first; any
            // other code is ignored.
            if (code == 200 || code == 600) {
            	finish();
            }
            
            if(code == 211){
            	finish();
            }
            
            if (code == 205) {
                AppLog.log("force close qrcode");	
                finish();
            }
            
        }
	}

}
