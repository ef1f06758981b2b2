/*
 * Wraps bitmap allocation and file decoding so that running out of memory returns null instead of
 * throwing. Before returning, it notifies the optional Cancellable and requests garbage
 * collection.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class BitmapUtils {
	public static Bitmap createBitmap(int width, int height,
			Cancellable cancellable) {
		Bitmap bitmap = null;
		try {
			// ARGB_8888 takes four bytes per pixel, so a 1000x1000 bitmap needs about 4 MB.
			bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			if (cancellable != null) {
				cancellable.onOutOfMemory();
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
		return bitmap;
	}

	private static final int screenDensity;

	static {
		Resources resources = Resources.getSystem();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// Read once when the class loads, from the system resources rather than from an app
		// context.
		screenDensity = displayMetrics.densityDpi;
	}

	public static Bitmap decodeFile(String pathName, Cancellable cancellable) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(pathName);
		} catch (OutOfMemoryError e) {
			if (cancellable != null) {
				cancellable.onOutOfMemory();
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
		return bitmap;
	}

}
