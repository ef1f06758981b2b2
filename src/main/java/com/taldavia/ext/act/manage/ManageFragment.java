/*
 * Shows the locally known games in a horizontal list, and the selected item's name slides into a
 * title switcher. onActivityCreated() builds the adapter and the receiver, then starts loader 0.
 * That ManageGameLoader reports its state to the empty holder created in onCreateView().
 * onLoadFinished() replaces the list contents and registers for local-app-change broadcasts, and
 * each broadcast restarts the same loader. lastPosition is shared between selection events and
 * decides the slide direction; onDestroy() unregisters the receiver.
 */
package com.taldavia.ext.act.manage;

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

public class ManageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoadResult> {

	private HorizentalListView gameListView;
	private ViewEmptyHolder emptyHolder;
	private GameAdapter gameAdapter;
    private ManageGameLoader gameLoader;
    private LocalAppChangeReceiver localAppReceiver;
    private TextSwitcher titleSwitcher;
    /**
     * Index of the previous selection. It is INVALID_POSITION until the first item is selected,
     * and every later selection overwrites it.
     */
    private int lastPosition = AdapterView.INVALID_POSITION;
    
	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}

	@Override
	public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
		// emptyHolder is already set by onCreateView(), which runs before onActivityCreated()
		// starts this loader. The false flag asks for all local games rather than only those
		// marked for upgrade. The loader is kept in a field so LocalAppChangeReceiver can restart
		// it.
		gameLoader = new ManageGameLoader(getActivity(), emptyHolder, false);
		return gameLoader;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.played_list, null);
        gameListView = (HorizentalListView) retView.findViewById(R.id.played_listview);
        titleSwitcher = (TextSwitcher) retView.findViewById(R.id.game_title);
        emptyHolder = (ViewEmptyHolder) retView.findViewById(R.id.view_empty);
        emptyHolder.setDisplayImageDrawableResource(R.drawable.sorry);
        // The factory builds each of the switcher's views as a centred wrap-content TextView in
        // the game-title style, so the outgoing and incoming titles look the same.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            
            @Override
            public View makeView() {
                TextView current = new TextView(getActivity());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                current.setLayoutParams(layoutParams);
                current.setTextAppearance(getActivity(), R.style.TextAppearance_GameTitleText);
                return current;
            }
        });
        gameListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) 
            {
                // slide the title in the direction the selection moved
                if(lastPosition == AdapterView.INVALID_POSITION)
                {
                    titleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.text_right_in));
                    titleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.text_left_out));
                    lastPosition = position;
                }
                else
                {
                    // A drop in index means the selection moved left, so the new title enters from
                    // the left and the old one leaves to the right; for example, going from 3 to 2
                    // gives 1. A rise, or the same index, uses the right-in, left-out pair that
                    // the first selection also uses.
                    if(lastPosition - position > 0)
                    {
                        titleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.text_left_in));
                        titleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.text_right_out));
                    }
                    else
                    {
                        titleSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.text_right_in));
                        titleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.text_left_out));
                    }
                    lastPosition = position;
                }
                // A null item leaves the previous title in place.
                GameHolder game = (GameHolder) gameAdapter.getItem(position);
                if(game != null)
                {
                    titleSwitcher.setText(game.getName());
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });

        return retView;
    }

    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {
    
    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult data) {
        GameListResult result = (GameListResult)data;
        // register() unregisters first, so later loads re-register without stacking. Because
        // registration waits for a result, broadcasts sent before the first load finishes do not
        // restart the loader.
        localAppReceiver.register();
        // Each result replaces the whole list rather than appending to it.
        gameAdapter.clear();
        gameAdapter.addItems(result.getGames());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gameAdapter = new GameAdapter(getActivity());
        gameListView.setAdapter(gameAdapter);
        // The receiver is created here but is not registered until the first load finishes.
        localAppReceiver = new LocalAppChangeReceiver();
        getLoaderManager().initLoader(0, null, this);
    }

    class GameAdapter extends AsyncListAdapter<GameHolder> {

        public GameAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View createView(Context ctx, ViewGroup parent) {
            ManageItemLayout itemView = new ManageItemLayout(ManageFragment.this.getActivity());
            itemView.setClickMethod(false);
            
            return itemView;
        }

        @Override
        public void bindView(View view, int pos, GameHolder game, int checkCode) {
            ManageItemLayout itemView = (ManageItemLayout) view;
            itemView.setGame(game);
        }
    }
    
    @Override
    public void onDestroy() {
        // unregister() swallows any exception, so this call does nothing harmful when no load
        // finished and the receiver was never registered.
        localAppReceiver.unregister();
        super.onDestroy();
    }

    /**
     * Listens on the app-local broadcast channel for local-app changes and reloads the manage list
     * in response.
     */
    class LocalAppChangeReceiver extends BroadcastReceiver
    {

        public void register()
        {
            // Dropping any earlier registration keeps the receiver registered once, however many
            // loads finish.
            unregister();
            try
            {
                LocalBroadcastManager.getInstance(ManageFragment.this.getActivity()).registerReceiver(this, new IntentFilter("com.taldavia.ext.localapp.change"));
            }
            catch (Exception ex)
            {

            }
        }
        
        public void unregister()
        {
            try
            {
                LocalBroadcastManager.getInstance(ManageFragment.this.getActivity()).unregisterReceiver(this);
            }
            catch (Exception ex)
            {
    
            }
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The activity check skips broadcasts that arrive after the fragment has been detached
            // from its activity.
            if(ManageFragment.this.getActivity() != null && gameLoader != null)
            {
                gameLoader.tryStartLoad(new Object[0]);
            }

        }
        
    }
}
