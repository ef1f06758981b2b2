package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapLoader {

	private Context context;
	private String assetPath;

	public AssetBitmapLoader(Context context, String assetPath) {
		this.context = context;
		this.assetPath = assetPath;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded. The stream is always closed.
	 */
	private static Bitmap loadAsset(Context context, String assetName) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(assetName);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public Bitmap load() {
		String key;
		Bitmap bm = null;
		// Only paths carrying this exact prefix are loaded; any other path yields null.
		final String prefix = "assert://";
		if (assetPath.startsWith(prefix)) {
			key = assetPath.substring(prefix.length());
			bm = loadAsset(context, key);
		}
		return bm;
	}

}
