/*
 * Shows a swipeable pager of screenshots over a translucent black background. The image paths and
 * the starting index come from the intent extras "imgs" and "cur". Each page is a
 * ScreenShotFragment that receives one path under "img".
 */
package com.taldavia.ext.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taldavia.ext.act.detail.ScreenShotFragment;
import com.taldavia.ext.app.GameHallBaseActivity;

public class ScreenShotFullScreen extends GameHallBaseActivity {

	private ImagePagerAdapter adapter;
	private ViewPager viewPager;
	
	@Override
	public String initLayout() {
		return "screenshot";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarView().setVisibility(View.GONE);
		String[] imgs = getIntent().getStringArrayExtra("imgs");
		int currentItem = getIntent().getIntExtra("cur", 0);

		adapter = new ImagePagerAdapter(getSupportFragmentManager(), imgs);
		viewPager = new ViewPager(this);
		// The pager is created in code, so it needs an id here; FragmentPagerAdapter adds its
		// fragments to the container with that id and uses the id in their tags.
		viewPager.setId(viewPager.hashCode());
		viewPager.setAdapter(adapter);
		// An out-of-range index is ignored, and the pager stays on page 0.
		if (currentItem >= 0 && currentItem < imgs.length) {
			viewPager.setCurrentItem(currentItem);
		}
		viewPager.setBackgroundColor(0xa0000000);
		// Keeps every page alive, so each screenshot is loaded once and swiping never rebuilds a
		// fragment.
		viewPager.setOffscreenPageLimit(imgs.length);
        
		setContentView(viewPager);
	}

	class ImagePagerAdapter extends FragmentPagerAdapter {
		private String[] imagePaths;

		public ImagePagerAdapter(FragmentManager fm, String[] imagePaths) {
			super(fm);
			this.imagePaths = imagePaths;
		}

		// page count
		@Override
		public int getCount() {
			return this.imagePaths.length;
		}

		// page fragment for the given position
		@Override
		public Fragment getItem(int position) {
			// The pager calls this only when it has no fragment for the position yet.
			Bundle args = new Bundle();
			args.putString("img", this.imagePaths[position]);
			return Fragment.instantiate(ScreenShotFullScreen.this,
					ScreenShotFragment.class.getName(), args);
		}

	}
}
