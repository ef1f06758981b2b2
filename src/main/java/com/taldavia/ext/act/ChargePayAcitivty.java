package com.taldavia.ext.act;

import android.os.Bundle;

import com.pay.library.pay.CustomPayAcitivty;
import com.taldavia.ext.model.AccountHelper;
import com.taldavia.ext.model.AccountInformation;

import java.util.UUID;

/**
 * The account page's charge: the pay screen for a new pay session of the signed-in account.
 */
public class ChargePayAcitivty extends CustomPayAcitivty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AccountInformation account = AccountHelper.load(this);
		Bundle bundle = new Bundle();
		// Without an account there is no session, and the pay screen closes itself
		if (account != null && account.isValid()) {
			bundle.putString("sessionId", UUID.randomUUID().toString().replace("-", ""));
			bundle.putString("suid", account.getUid());
		}
		getIntent().putExtra("CustomPayBundle", bundle);
		super.onCreate(savedInstanceState);
	}
}
