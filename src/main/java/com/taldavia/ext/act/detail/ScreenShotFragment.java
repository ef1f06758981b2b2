/*
 * Shows one screenshot full screen. onCreate reads the URL from the "img" argument, and
 * onCreateView makes this fragment the image group's view factory, then loads the URL over a black
 * placeholder. With no arguments or an empty URL, nothing is loaded and only the layout is shown.
 */
package com.taldavia.ext.act.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.tracer.FragmentTracer;
import com.ry.gamecenter.tv.R;

public class ScreenShotFragment extends BaseFragment implements ViewSwitcher.ViewFactory{

	private ImageGroup imageGroup;
	private String imageUrl;
	
	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.screen_shot_item_fullscreen, null);
		imageGroup = (ImageGroup) ret.findViewById(R.id.screen_shot_item_image);
		// Children inflated from the layout are removed before the factory is set, leaving the
		// group to the views makeView produces.
		imageGroup.removeAllViews();
		imageGroup.setFactory(this);
		if(!TextUtils.isEmpty(imageUrl)){
			imageGroup.loadImage(new ImageGroup.ImageInfo(null, imageUrl), null, R.drawable.black_background);
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read before the view is created, so imageUrl is ready in onCreateView().
		Bundle args = getArguments();
		if(args != null){
			imageUrl = args.getString("img");
		}
	}

	/**
	 * FIT_CENTER keeps the screenshot's aspect ratio inside a view that fills its FrameLayout
	 * parent.
	 */
	@Override
	public View makeView() {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void onDestroy() {
		// Drops the view reference; setting it to null before super.onDestroy() has no effect on
		// the order of the other steps.
		imageGroup = null;
		super.onDestroy();
	}

	
}
