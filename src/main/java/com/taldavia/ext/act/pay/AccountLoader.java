/*
 * Loads the signed-in account, its wallet balance and one page of pay orders through ApiRequest,
 * and packs them into an AccountResult. createPageWidget() reads the account and fetches the
 * wallet only for page 1, keeping it in the wallet field for later pages. It then fetches that
 * page's orders. A missing account, or any next-page request, yields an error-status result.
 */
package com.taldavia.ext.act.pay;

import android.content.Context;
import android.text.TextUtils;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.LoadStateListener;
import com.taldavia.ext.model.AccountHelper;
import com.taldavia.ext.model.AccountInformation;
import com.taldavia.ext.model.GameListLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConfig;
import com.taldavia.ext.model.ApiRequest;
import unnamed.LoadStatus;
import unnamed.PayApiConfig;

public class AccountLoader extends GameListLoader {
	private AccountInformation account;
	/**
	 * Integer.MIN_VALUE means the balance could not be read. Later pages reuse whatever the last
	 * page-1 fetch stored.
	 */
	private int wallet = Integer.MIN_VALUE;
	public AccountLoader(Context ctx, LoadStateListener notify) {
		super(ctx, notify);
	}
	
	private ArrayList<PayOrder> fetchOrders(String uid, int page)
	{
		ArrayList<PayOrder> orders = new ArrayList<PayOrder>();
		HashMap<String, Object> pageFetchMap = new HashMap<String, Object>();
		pageFetchMap.put(ApiConfig.suidPageKeys[0], uid);
		pageFetchMap.put(ApiConfig.suidPageKeys[1], page);
		String resultStr = ApiRequest.sendRequest(getContext(), ApiConfig.userPayOrderPath, ApiConfig.suidPageKeys, pageFetchMap, true);
		// An empty response, or a body without a payOrderList array, leaves the list empty because
		// the outer catch swallows the failure. A single order that fails to parse is skipped and
		// the rest are kept.
		if(!TextUtils.isEmpty(resultStr))
		{
			try
			{
				JSONObject json = new JSONObject(resultStr);
				JSONArray orderJsonArray = json.optJSONArray("payOrderList");
				PayOrder po = null;
				for(int i = 0; i < orderJsonArray.length(); i++)
				{
					try
					{
						po = new PayOrder(orderJsonArray.getJSONObject(i));
					}
					catch(Exception e)
					{
						po = null;
					}
					if(po != null)
					{
						orders.add(po);
					}					
				}
			}
			catch(Exception ex)
			{

			}
		}
		return orders;
	}
	
	private int fetchWallet(String uid)
	{
		HashMap<String, Object> memberFetchMap = new HashMap<String, Object>();
		memberFetchMap.put(PayApiConfig.suidOnlyKeys[0], uid);
		String jsonStr = ApiRequest.sendRequest(getContext(), PayApiConfig.userPath, PayApiConfig.suidOnlyKeys, memberFetchMap, true);
		// The field is reset before parsing, so an empty reply or a body without a data object
		// returns MIN_VALUE instead of an earlier balance. A missing wallet key inside data gives
		// 0.
		wallet = Integer.MIN_VALUE;
		if(!TextUtils.isEmpty(jsonStr))
		{
			try
			{
				JSONObject json = new JSONObject(jsonStr);
				wallet = json.optJSONObject("data").optInt("wallet");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return wallet;
	}
	@Override
	protected LoadResult createPageWidget(int page) {
		this.account = AccountHelper.load(getContext());
		AccountResult res = null;
		if(this.account == null)
		{
			res = (AccountResult) createStatusWidget(LoadStatus.HTTP_UNKNOWN_EXCEPTION);
		}
		else
		{
			// the wallet balance is only fetched with the first page
			if(page == 1)
			{
				this.wallet = fetchWallet(account.getUid());
			}
			ArrayList<PayOrder> orders = fetchOrders(account.getUid(), page);
			res = new AccountResult(account, orders, wallet, LoadStatus.HTTP_OK);
		}
		return res;
	}

	@Override
	protected LoadResult createStatusWidget(LoadStatus status) {
		return new AccountResult(null, status);
	}

	@Override
	protected LoadResult createNextPageWidget(int page) {
		return (AccountResult) createStatusWidget(LoadStatus.HTTP_RESPONSE_ERROR);
	}

}
