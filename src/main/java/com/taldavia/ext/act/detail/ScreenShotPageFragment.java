/*
 * Shows a game's screenshots in a ScreenShotLayout. Whoever creates the page passes the holder
 * through setGameHolder. onActivityCreated binds it after onCreateView has found the layout; with
 * no holder, the layout stays unbound.
 */
package com.taldavia.ext.act.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.tracer.FragmentTracer;
import com.taldavia.ext.widget.ScreenShotLayout;
import com.ry.gamecenter.tv.R;

public class ScreenShotPageFragment extends BaseFragment implements GameHolderListener{

	private GameHolder gameHolder;
	private ScreenShotLayout screenShotLayout;
	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.detail_screenshot_page, null);
		screenShotLayout = (ScreenShotLayout) ret.findViewById(R.id.screenshot);
		return ret;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setGameHolder(GameHolder gameHolder) {
		// Must be called before onActivityCreated(); a holder set later is stored but never bound.
		this.gameHolder = gameHolder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(gameHolder != null){
			// Binding happens here rather than in setGameHolder because the layout exists only
			// after onCreateView.
			screenShotLayout.bindHolder(gameHolder);
		}
	}

}
