/*
 * Memory cache of bitmaps keyed by string that weighs each entry by the byte size of its pixel
 * rows and empties itself completely on trim.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapLruCache extends MemoryCache<String, Bitmap> {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	int bitmapSize(Bitmap value) {
		// For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40000.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	protected int entrySize(String key, Bitmap value) {
		return bitmapSize(value);
	}
	

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		AppLog.log("entryRemoved");
	}

	void trim() {
		evictAll();
	}
}
