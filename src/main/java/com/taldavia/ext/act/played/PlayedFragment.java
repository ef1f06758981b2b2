/*
 * Shows the played games in a horizontal list, with an animated title above it for the selected
 * game. onCreateView builds the views, then onActivityCreated attaches a PlayedAdapter and starts
 * loader 0, whose PlayedLoader reports its load state to the ViewEmptyHolder; onResume restarts
 * that loader so the list is read again on every resume. Each finished load registers the
 * PlayedChangeReceiver and replaces the adapter's contents, and a local broadcast on the
 * app-change action asks the current loader to reload. Selecting an item swaps the title text,
 * sliding it one way or the other by comparing the new position to selectedIndex.
 */
package com.taldavia.ext.act.played;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welritro.library.widget.AsyncListAdapter;
import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.ViewEmptyHolder;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.tracer.FragmentTracer;
import com.taldavia.ext.widget.HorizentalListView;
import com.taldavia.ext.widget.ManageItemLayout;
import com.ry.gamecenter.tv.R;

/**
 * 玩过的游戏列表
 * PlayedFragment
 */
public class PlayedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult> {
    
    /**
     * Assigned only in onCreateLoader and read by the receiver, which checks for null because a
     * broadcast can arrive before any loader exists.
     */
    private PlayedLoader loader;
    private HorizentalListView listView;
    private ViewEmptyHolder emptyHolder;
    private PlayedAdapter adapter;
    private TextSwitcher titleSwitcher;
    /**
     * Position of the last selected item; INVALID_POSITION means nothing has been selected yet,
     * so the first selection slides the title in from the right.
     */
    private int selectedIndex = AdapterView.INVALID_POSITION;
    /**
     * Created in onActivityCreated; onLoadFinished and onDestroy call it without a null check, so
     * both depend on onActivityCreated having run first.
     */
    private PlayedChangeReceiver changeReceiver;


    @Override
    public void trackPageView() {
        FragmentTracer.trackFragment(this);
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        // The empty holder is passed as the LoadStateListener, so load states go to it; false
        // makes PlayedResult use the played-list-empty text for HTTP_OK. initLoader is first
        // called from onActivityCreated, after onCreateView, so emptyHolder is already set here.
        loader = new PlayedLoader(getActivity(), emptyHolder, false);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {

    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {
        // The cast holds for PlayedLoader, whose result methods all build PlayedResult instances.
        PlayedResult result = (PlayedResult)data;
        // register() unregisters first, so repeated loads do not add the receiver more than once.
        changeReceiver.register();
        // Clearing before adding makes each load replace the list instead of appending; getGames()
        // is null for an empty or failed load and is passed straight to addItems.
        adapter.clear();
        adapter.addItems(result.getGames());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.played_list, null);
        listView = (HorizentalListView)view.findViewById(R.id.played_listview);
        titleSwitcher = (TextSwitcher)view.findViewById(R.id.game_title);
        emptyHolder = (ViewEmptyHolder)view.findViewById(R.id.view_empty);
        // The empty-state action finishes the host activity, so its button takes the user out of
        // this screen.
        emptyHolder.setEmptyAction(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }}, getResources().getString(R.string.played_list_empty_rety));
        emptyHolder.setDisplayImageDrawableResource(R.drawable.sorry);
        // TextSwitcher calls this factory to build the TextViews it alternates between, each
        // centered and styled as a game title; it must be set before setText is used.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            
            @Override
            public View makeView() {
                TextView title = new TextView(getActivity());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                title.setLayoutParams(lp);
                title.setTextAppearance(getActivity(), R.style.TextAppearance_GameTitleText);
                return title;
            }});
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // The first selection uses right-in and left-out. After that, moving from 3 to 2
                // gives 3 - 2 = 1 > 0, so the title enters from the left; moving from 3 to 4 gives
                // -1, and reselecting 3 gives 0, and both take the right-in branch.
                if (selectedIndex == AdapterView.INVALID_POSITION) {
                    titleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),  
                            R.anim.text_right_in)); 
                    titleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),   
                            R.anim.text_left_out)); 
                    selectedIndex = position;
                } else {
                    if (selectedIndex - position > 0) {
                        titleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),  
                                R.anim.text_left_in)); 
                        titleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),   
                                R.anim.text_right_out)); 
                    } else {
                        titleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),  
                                R.anim.text_right_in)); 
                        titleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),   
                                R.anim.text_left_out)); 
                    }
                    selectedIndex = position;
                }
                // selectedIndex has already moved at this point, so when getItem returns null the
                // title keeps its old text while the index follows the new position.
                GameHolder game = (GameHolder)adapter.getItem(position);
                if (game != null) {
                    titleSwitcher.setText(game.getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }});
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This uses listView, so onCreateView must already have run. Loader id 0 is the same id
        // used in onResume().
        adapter = new PlayedAdapter(getActivity());
        // The adapter starts empty; rows appear only after onLoadFinished fills it.
        listView.setAdapter(adapter);
        changeReceiver = new PlayedChangeReceiver();
        getLoaderManager().initLoader(0, null, this);
    }
    
    

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader discards loader 0 and calls onCreateLoader again, so the loader field
        // points to a new PlayedLoader after every resume, including the first one right after
        // initLoader.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        // Stops reload broadcasts before the fragment is torn down; unregister swallows any
        // exception, so this call also passes when register never ran.
        changeReceiver.unregister();
        super.onDestroy();
    }

    // Adapter
    class PlayedAdapter extends AsyncListAdapter<GameHolder> {
        
        public PlayedAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(Context c, ViewGroup parent) {
            // Each row is a ManageItemLayout; bindView casts the recycled view back to that type
            // to set its game.
            return new ManageItemLayout(getActivity());
        }

        @Override
        public void bindView(View view, int position, GameHolder item, int resId) {
            ((ManageItemLayout)view).setGame(item);
        }
    }
    
    
    // Reloads when the local apps change.
    class PlayedChangeReceiver extends BroadcastReceiver {

        public void register() {
            unregister();
            try {
                // LocalBroadcastManager delivers only intents sent through it within this process;
                // any exception from registering is ignored.
                LocalBroadcastManager.getInstance(getActivity())
                        .registerReceiver(this, new IntentFilter("com.taldavia.ext.localapp.change"));
            } catch (Exception ex) {

            }
        }

        public void unregister() {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            } catch (Exception ex) {

            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is detached, or before onCreateLoader has
            // run, are dropped.
            if (getActivity() == null || loader == null) {
                return;
            }
            loader.reload();
        }
    }
}
