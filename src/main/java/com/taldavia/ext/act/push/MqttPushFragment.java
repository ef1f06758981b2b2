/*
 * Shows the stored push messages in a list below a header that shows a count. onResume starts
 * loader 0 with a MqttPushLoader that reports to the list's notifiable. A load with content
 * refills the adapter, reattaches it, reselects the current item and focuses the list, while an
 * empty load finishes the activity. As PushManager's refresh listener, each refresh restarts the
 * loader, updates the header count and sends a local broadcast. Focus on the header moves to its
 * clear button once that button is made focusable 200 ms after resume.
 */
package com.taldavia.ext.act.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welritro.library.widget.AsyncListAdapter;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.Reloadable;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.push.PushManager;
import com.taldavia.ext.push.PushRefreshListener;
import com.taldavia.ext.widget.MqttPushHeader;
import com.taldavia.ext.widget.MqttPushLoadListView;
import com.taldavia.ext.widget.PushListItem;
import com.ry.gamecenter.tv.R;

import unnamed.NetworkUtils;

/**
 * 推送总模块
 * MqttPushFragment
 */
public class MqttPushFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult>, View.OnFocusChangeListener, PushRefreshListener {
    
    private MqttPushLoader loader;
    private MqttPushLoadListView listView;
    private MqttPushAdapter adapter;
    private MqttPushHeader header;

    
    @Override
    public void trackPageView() {
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        // listView is set in onCreateView, which runs before onResume, where initLoader triggers
        // this.
        loader = new MqttPushLoader(getActivity(), listView.getNotifiable());
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {

    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {
        // A null result and a status-only result, such as the loader's HTTP_UNKNOWN_EXCEPTION
        // result with no items, both lead to finish().
        PushResult result = (PushResult)data;
        if (result != null && result.hasContent()) {
            adapter.clear();
            adapter.addItems(result.getItems());
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            NetworkUtils.post(getActivity(), new Runnable(){
                @Override
                public void run() {
                    // getCurrentSelectedItem is read when the runnable runs, not when it is
                    // posted.
                    listView.setItemSelected(listView.getCurrentSelectedItem());
                }});
            listView.requestFocus();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mqttpush_layout, null);
        header = (MqttPushHeader)view.findViewById(R.id.localpush_header);
        listView = (MqttPushLoadListView)view.findViewById(R.id.localpush_listview);
        // This Reloadable's reload is empty, so calls to it from the list do nothing; the list's
        // data comes only through loader 0.
        listView.setNeedLoadLister(new Reloadable() {

            @Override
            public void reload() {
            }});
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The count is refreshed once here, before the first load, and again on every onRefresh.
        header.refreshCount();
        adapter = new MqttPushAdapter(getActivity());
        listView.setAdapter(adapter);
    }
    
    

    @Override
    public void onResume() {
        super.onResume();
        // A final local copy lets the delayed runnable reach the header.
        final MqttPushHeader localHeader = header;
        // initLoader reuses loader 0 if it already exists, so resuming alone does not reload; new
        // data arrives through onRefresh.
        getLoaderManager().initLoader(0, null, this);
        PushManager.getInstance(getActivity()).setRefreshListener(this);
        // Until this runs, 200 ms later, onFocusChange is not installed on the header and the
        // clear image is not made focusable, so focus stays where it lands.
        NetworkUtils.postDelayed(getActivity(), new Runnable(){
            @Override
            public void run() {
                localHeader.setOnFocusChangeListener(MqttPushFragment.this);
                localHeader.getClearImage().setFocusable(true);
            }}, 200L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops PushManager from calling onRefresh on this fragment after it
        // is destroyed.
        PushManager.getInstance(getActivity()).setRefreshListener(null);
    }

    // Adapter
    private class MqttPushAdapter extends AsyncListAdapter<PushMessage> {
        
        public MqttPushAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(Context c, ViewGroup parent) {
            return new PushListItem(c);
        }

        @Override
        public void bindView(View view, int position, PushMessage item, int resId) {
            ((PushListItem) view).bind(item);
        }
    }
    
    /**
     * This listener is registered with PushManager in onResume() and dropped in onDestroy(). It
     * works on loader 0 again, refreshes the header count and sends the update action over local
     * broadcast.
     */
    @Override
    public void onRefresh() {
        // restartLoader drops loader 0 and builds a new MqttPushLoader through onCreateLoader.
        getLoaderManager().restartLoader(0, null, this);
        header.refreshCount();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("com.taldavia.mqtt.updatemessage"));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus gains on the header are handled; the isFocusable check keeps focus on the
        // header until the delayed runnable in onResume has run.
        if (hasFocus && v instanceof MqttPushHeader) {
            ImageView clearView = ((MqttPushHeader)v).getClearImage();
            if (clearView.isFocusable()) {
                clearView.requestFocus();
            }
        }
    }
    
}
