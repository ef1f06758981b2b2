/*
 * Carries one account load: the account, its orders and the wallet in hundredths, with
 * Integer.MIN_VALUE marking an unknown balance. The full constructor copies the given orders into
 * a new list. The status-only constructor leaves account and orders null, and getOrders() turns a
 * null list into an empty array.
 */
package com.taldavia.ext.act.pay;

import com.welritro.library.widget.LoadResult;
import com.taldavia.ext.model.AccountInformation;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.LoadStatus;

public class AccountResult extends LoadResult {
	private AccountInformation accountInfo;
	private ArrayList<PayOrder> orders;
	private int wallet;
	public AccountResult(AccountInformation acinfo, ArrayList<PayOrder> orders, int wallet,  LoadStatus status) {
		super(null, status);
		this.accountInfo = acinfo;
		this.wallet = wallet;
		this.orders = new ArrayList<PayOrder>();
		this.orders.addAll(orders);
	}

	public AccountResult(JSONObject jsonAccount, LoadStatus status) {
		super(jsonAccount, status);
		this.wallet = Integer.MIN_VALUE;
	}

	@Override
	protected void parseJson(JSONObject json) {
	}

	@Override
	public boolean hasContent() {
		return accountInfo != null && !this.orders.isEmpty();
	}
	
	public AccountInformation getAccount()
	{
		return this.accountInfo;
	}
	
	public int getWallet()
	{
		return this.wallet;
	}
	
	public PayOrder[] getOrders()
	{
		return this.orders == null ? new PayOrder[0] : orders.toArray(new PayOrder[0]);
	}
}
