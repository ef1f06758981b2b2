/*
 * Describes one image to load: its URL, an optional transformer and a cache directory. Equality,
 * hash and string form all use only the URL. Requests for the same URL therefore share a memory
 * cache entry, a download and a cache file, whatever their transformer.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public class ImageRequest {
	private String url;
	private int width;
	private int height;
	private File cacheDir;
	private BitmapTransformer transformer;

	ImageRequest(String url) {
		// A null or empty URL leaves url null; such a request is equal to nothing, not even
		// itself.
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}
	}

	ImageRequest(String url, int width, int height,
			BitmapTransformer transformer) {
		this(url);
		this.width = width;
		this.height = height;
		this.transformer = transformer;
		// Only this constructor sets cacheDir; a request built with the one-argument constructor
		// has no cache directory.
		cacheDir = AppContext.getAppContext().getCacheDir();
	}

	public static ImageRequest create(String url, BitmapTransformer transformer) {
		return new ImageRequest(url, -1, -1, transformer);
	}

	public File getCacheFile() {
		// The file name is HashUtil.md5Hex of the URL's bytes in the default charset, placed under
		// the app cache directory.
		File file = new File(this.cacheDir, HashUtil.md5Hex( this.url.getBytes()));
		return file;
	}

	public final String getUrl() {
		return url;
	}

	public BitmapTransformer getTransformer() {
		return transformer;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ImageRequest) || this.url == null)
			return false;
		return this.url.equals(((ImageRequest) o).url);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}

	@Override
	public String toString() {
		return this.url;
	}

}
