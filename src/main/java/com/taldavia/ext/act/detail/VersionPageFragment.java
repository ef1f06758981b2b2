/*
 * Shows a game's current version name and its description, each formatted through a string
 * resource. onCreateView finds both text views, and onActivityCreated fills them from the holder
 * given to setGameHolder. Without a holder, both views keep whatever the layout provides.
 */
package com.taldavia.ext.act.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.tracer.FragmentTracer;
import com.ry.gamecenter.tv.R;

public class VersionPageFragment extends BaseFragment implements GameHolderListener{

	private TextView currentVersionView;
	private TextView descriptionView;
	private GameHolder gameHolder;
	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.detail_version_page, null);
		currentVersionView = (TextView) ret.findViewById(R.id.current_version);
		descriptionView = (TextView) ret.findViewById(R.id.detail_description);
		return ret;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setGameHolder(GameHolder gameHolder) {
		// Only used in onActivityCreated(), so it has to be set before that call to appear on screen.
		this.gameHolder = gameHolder;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(gameHolder != null){
			currentVersionView.setText(getString(R.string.detail_current_version, gameHolder.getVersionName()));
			// The product description fills the last-upgrade string, so this page shows the same
			// text as the detail description.
			descriptionView.setText(getString(R.string.detail_last_upgrade, gameHolder.getProductDesc()));
		}
	}

}
