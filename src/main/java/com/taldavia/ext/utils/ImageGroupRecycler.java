/*
 * Frees an ImageGroup's bitmaps by clearing its current and next ImageView, skipping either one
 * when it is null, then drops the group's image key from the shared memory cache.
 */
package com.taldavia.ext.utils;

import android.widget.ImageView;

import com.welritro.library.widget.ImageGroup;

import unnamed.ImageManager;

public class ImageGroupRecycler {

	public static void recycleImages(ImageGroup imageGroup) {
		ImageView currentView = (ImageView) imageGroup.getCurrentView();
		ImageView nextView = (ImageView) imageGroup.getNextView();
		if (currentView != null) {
			currentView.setImageBitmap(null);
		}
		if (nextView != null) {
			nextView.setImageBitmap(null);
		}
		ImageManager.getInstance().getMemoryCache().remove(imageGroup.getImageInfo().getImageKey());
	}
	
}
