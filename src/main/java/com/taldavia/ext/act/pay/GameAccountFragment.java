/*
 * Shows the account screen: the user name, the wallet balance split into whole and decimal parts,
 * a recharge button and a paged list of pay orders. onResume() starts AccountLoader, which reports
 * through the list view's notifiable. onLoadFinished() fills the header from each result and
 * appends its orders to the adapter, and the list's reload callback restarts the same loader. The
 * recharge button stays disabled until a result with a valid account arrives.
 */
package com.taldavia.ext.act.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welritro.library.widget.AsyncListAdapter;
import com.welritro.library.widget.DynamicLoadListView;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.Reloadable;
import com.taldavia.ext.act.ChargePayAcitivty;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.tracer.EventTracer;
import com.taldavia.ext.tracer.FragmentTracer;
import com.taldavia.ext.widget.PayListItem;
import com.ry.gamecenter.tv.R;

import java.util.Locale;

import unnamed.LoadStatus;

public class GameAccountFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult>,View.OnClickListener {
    private DynamicLoadListView listView;
	private PayListAdapter adapter;
	private AccountLoader loader;
	private Button payButton;
	private TextView accountNameView;
	private TextView moneyUnitView;
	private TextView moneyUnitTailView;
	
    private String[] formatAmount(int amount)
    {
    	// The amount is in hundredths: 12345 becomes 123.45, formats to 123.45元, and splits into
    	// 123 and 45元.
    	float amountFloat = amount * 1.0f/100f;
    	String amountStr = String.format(Locale.US, "%.2f元", Float.valueOf(amountFloat));
    	// Formatted with a dot in every language; splitting on the dot gives the whole part at
    	// index 0 and the two decimals with the currency suffix at index 1.
    	String[] retArr = amountStr.split("\\.");
    	return retArr;
    }

	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}

	@Override
	public Loader<LoadResult> onCreateLoader(int id, Bundle attrs) {
		// The loader is kept in a field so the reload callback can restart it.
		loader = new AccountLoader(getActivity(), listView.getNotifiable());
		return loader;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.account_layout, null);
        accountNameView = (TextView) retView.findViewById(R.id.account_user_name);
        payButton = (Button) retView.findViewById(R.id.account_pay);
        // The button stays disabled until onLoadFinished() sees a valid account, which is also
        // where the click listener is attached.
        payButton.setEnabled(false);
        moneyUnitView = (TextView) retView.findViewById(R.id.money_unit);
        moneyUnitTailView = (TextView) retView.findViewById(R.id.money_unit_tail);
        listView = (DynamicLoadListView) retView.findViewById(R.id.paylistview);
        adapter = new PayListAdapter(getActivity());
        listView.setAdapter(adapter);
        // PayEmptyView replaces the list's default empty state with the fixed pay-list layout.
        listView.setNotifiableCustomView(new PayEmptyView(getActivity()));
        listView.setNeedLoadLister(new Reloadable(){

			@Override
			public void reload() {
				if(loader != null)
				{
					loader.tryStartLoad(new Object[0]);
				}
			}});
        return retView;
    }
	
	public void handleKeyEvent(int keyCode, KeyEvent event)
	{
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Only the back key is recorded; nothing else is done with the event.
            EventTracer.trackEvent(getActivity(), "counts_close_hallAccount");
        }
	}

	@Override
	public void onLoaderReset(Loader<LoadResult> loader) {

	}

	@Override
	public void onLoadFinished(Loader<LoadResult> loader, LoadResult res) {
		AccountResult result = (AccountResult)res;
		if(result.getAccount() != null && result.getAccount().isValid())
		{
			accountNameView.setText(result.getAccount().getDisplayName());
			payButton.setEnabled(true);
	        payButton.setOnClickListener(this);
		}

		// MIN_VALUE is set when the wallet request or its parsing fails; it shows a fixed error
		// text and hides the decimal part.
		if(result.getWallet() == Integer.MIN_VALUE)
		{
			moneyUnitView.setText("获取错误");
			moneyUnitTailView.setVisibility(View.INVISIBLE);
		}
		else
		{
			String[] amountArray = formatAmount(result.getWallet());
			moneyUnitView.setText(amountArray[0]);
			// The dot removed by the split is put back in front of the decimals.
			moneyUnitTailView.setText("." + amountArray[1]);
			moneyUnitTailView.setVisibility(View.VISIBLE);
		}
		if(result.getStatus() == LoadStatus.HTTP_OK && (result.getOrders() == null || result.getOrders().length <= 0))
		{
			// An OK result without orders gets its own message, so it shows as an empty history;
			// an error status is kept.
			result.getMessages().put(LoadStatus.HTTP_OK, "您当前没有交易记录");
		}
		else
		{
			// Orders are appended, not replaced, so each page adds to the rows already shown.
			adapter.addItems(result.getOrders());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The loader starts in onResume() and not in onActivityCreated(), so listView already exists when onCreateLoader
		// reads its notifiable.
		getLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * Binds each PayOrder to a PayListItem row. The views are built with the fragment's activity
	 * rather than the context passed in.
	 */
	class PayListAdapter extends AsyncListAdapter<PayOrder> {

		public PayListAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View createView(Context ctx, ViewGroup parent) {
			return new PayListItem(GameAccountFragment.this.getActivity());
		}

		@Override
		public void bindView(View view, int pos, PayOrder order, int checkCode) {
			PayListItem item = (PayListItem)view;
			item.setOrder(order);
		}
	}

	@Override
	public void onClick(View v) {
        // A failure to start the charge activity is only logged, so the click then does nothing.
        try
        {
            EventTracer.trackEvent(getActivity(), "counts_recharge_hallAccount");
            Intent i = new Intent(getActivity(), ChargePayAcitivty.class);
            i.putExtra("startTag", "fromApk");
            getActivity().startActivity(i);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}
}
