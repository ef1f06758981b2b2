/*
 * Shows a push in a button group that slides down on entry, with a push list below it.
 * onActivityCreated attaches an empty PushAdapter and selects row 0. onResume starts loader 0 with
 * a PushLoader, registers as PushManager's update listener and starts the entrance animation. A
 * load with content stores its header info in the button group and refills the adapter, while an
 * empty load finishes the activity, and each update restarts the loader. Clicking the button group
 * hides it, shows the list and image, and opens the stored message's scheme through PushManager.
 */
package com.taldavia.ext.act.push;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.welritro.library.widget.AsyncListAdapter;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.Reloadable;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.push.PushManager;
import com.taldavia.ext.push.PushUpdateListener;
import com.taldavia.ext.widget.PushListItem;
import com.taldavia.ext.widget.PushLoadListView;
import com.taldavia.ext.widget.pushButtonGroup;
import com.ry.gamecenter.tv.R;

import unnamed.NetworkUtils;

/**
 * 跳转推送总模块
 * PushFragment
 */
public class PushFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult>, View.OnClickListener, PushUpdateListener {
    
    private PushLoader loader;
    private PushLoadListView listView;
    private pushButtonGroup buttonGroup;
    private PushAdapter adapter;
    /**
     * Makes the entrance animation run at most once per fragment instance, even if onResume() runs again.
     */
    private boolean animationStarted = false;
    private ViewGroup rootView;
    private ImageView imageView;

    
    @Override
    public void trackPageView() {
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        // listView is set in onCreateView, which runs before onResume, where initLoader triggers
        // this.
        loader = new PushLoader(getActivity(), listView.getNotifiable());
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {

    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {
        PushResult result = (PushResult)data;
        if (result != null && result.hasContent()) {
            // The header info is replaced on every load, so a click opens the first message of the
            // latest load.
            buttonGroup.setPushHeaderInfo(result.getHeaderInfo());
            adapter.clear();
            adapter.addItems(result.getItems());
        } else {
            // A null or status-only result, including PushLoader's HTTP_UNKNOWN_EXCEPTION case,
            // ends the activity.
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.push_layout, null);
        buttonGroup = (pushButtonGroup)rootView.findViewById(R.id.push_button_group);
        // A click anywhere on the group goes to onClick below.
        buttonGroup.setOnClickListener(this);
        buttonGroup.focusCount();
        imageView = (ImageView)rootView.findViewById(R.id.push_iv);
        listView = (PushLoadListView)rootView.findViewById(R.id.push_listview);
        // This Reloadable's reload is empty, so calls to it from the list do nothing; the data
        // comes only through loader 0.
        listView.setNeedLoadLister(new Reloadable() {
            @Override
            public void reload() {
            }});
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new PushAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setItemSelected(0);
    }
    
    

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader 0, so a second resume does not reload; updates
        // arrive through onUpdate.
        getLoaderManager().initLoader(0, null, this);
        PushManager.getInstance(getActivity()).setUpdateListener(this);
        startEntranceAnimation();
    }

    // Adapter
    private class PushAdapter extends AsyncListAdapter<PushMessage> {
        
        public PushAdapter(Context context) {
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
    
    private void startEntranceAnimation() {
        if (!animationStarted) {
            animationStarted = true;
            // getMeasuredHeight is read when the runnable runs, 300 ms later, not at call time; a
            // height of 0 would animate from 0 to 0 and leave the group in place.
            NetworkUtils.postDelayed(getActivity(), new Runnable(){
                @Override
                public void run() {
                    // For a measured height of 120 px, translationY runs from -120 to 0, so the
                    // group slides down from one full height above its place over 1.5 s and slows
                    // toward the end.
                    ObjectAnimator anim = ObjectAnimator
                            .ofFloat(buttonGroup, "translationY", -buttonGroup.getMeasuredHeight(), 0);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(1500L);
                    anim.addListener(new Animator.AnimatorListener(){

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                            
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            
                            
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                            
                        }

                        @Override
                        public void onAnimationStart(Animator arg0) {
                            // The group is made VISIBLE only as the slide begins.
                            buttonGroup.setVisibility(View.VISIBLE);
                        }
                        
                    });
                    anim.start();
                }
                
            }, 300L);
        }
    }

    @Override
    public void onClick(View v) {
        // Swaps the button group for the list: the group is hidden and loses its count focus, and
        // the list becomes visible and takes focus.
        buttonGroup.setVisibility(View.INVISIBLE);
        buttonGroup.clearCountFocus();
        listView.setVisibility(View.VISIBLE);
        listView.requestFocus();
        imageView.setVisibility(View.VISIBLE);
        // Opens the message held in the header info from the last onLoadFinished.
        PushManager.getInstance(getActivity()).openScheme(buttonGroup.getPushHeaderInfo().getMessage());
    }

    /**
     * This listener is registered with PushManager in onResume().
     */
    @Override
    public void onUpdate() {
        // restartLoader drops loader 0 and builds a new PushLoader through onCreateLoader, whose
        // result goes to onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }
    
}
