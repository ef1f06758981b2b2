/*
 * Dialog-style activity that offers to install a package. Update builds an ACTION_VIEW intent
 * typed as an APK from the "uri" extra and closes once that intent is started; Cancel just closes.
 */
package com.taldavia.ext.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taldavia.ext.widget.InstallButton;
import com.ry.gamecenter.tv.R;

public class UpdateWindow extends Activity implements View.OnClickListener {

	private InstallButton updateButton;
	private InstallButton cancelButton;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			try {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				Intent intent = getIntent();
				if (null != intent) {
					String path = intent.getStringExtra("uri");
					Uri data = TextUtils.isEmpty(path) ? null : (path
							.contains("://") ? Uri.parse(path) : Uri
							.parse("file://" + path));
					installIntent.setDataAndType(data,
							"application/vnd.android.package-archive");
					startActivity(installIntent);
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		updateButton = (InstallButton) findViewById(R.id.update);
		cancelButton = (InstallButton) findViewById(R.id.cancel);
		updateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

}
