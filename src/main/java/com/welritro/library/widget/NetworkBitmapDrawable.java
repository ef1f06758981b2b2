/*
 * Drawable that shows a placeholder bitmap while its constructor downloads the image at the URL on
 * an AsyncTask. When the download decodes, a new BitmapDrawable replaces the placeholder for
 * drawing and for intrinsic size, the bounds grow to the new image, and the host view is redrawn.
 * If the download fails, the placeholder stays.
 */
package com.welritro.library.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import unnamed.AppLog;
import unnamed.HttpClientHelper;

/**
 * 按照链接，异步获得图片，并直接局部刷新内存中的数据，使得图片能在局部刷新到功能组件
 */
public class NetworkBitmapDrawable extends BitmapDrawable {
	private BitmapDrawable loadedDrawable = null;
	private Resources resources;
	private View view;

	@SuppressWarnings("deprecation")
	public NetworkBitmapDrawable(Resources resources, Bitmap bmp, View view, String url) {
		super(resources, bmp);
		this.resources = resources;
		this.view = view;

		// Loading starts at construction; there is no way to cancel it or to retry with a
		// different URL.
		BitmapLoadTask loadTask = new BitmapLoadTask();
		loadTask.execute(url);
	}

	@Override
	public void draw(Canvas canvas) {
		// Once loaded, draws only the new drawable, using its own bounds.
		if (loadedDrawable != null) {
			loadedDrawable.draw(canvas);
		} else {
			super.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return loadedDrawable == null ? super.getIntrinsicHeight() : loadedDrawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return loadedDrawable == null ? super.getIntrinsicWidth() : loadedDrawable.getIntrinsicWidth();
	}

	/**
	 * 异步获取bitmap，然后会UI线程刷新视图查看
	 *
	 */
	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap pic = null;

			HttpClient client = HttpClientHelper.getClient();
			HttpGet get = new HttpGet(urls[0]);
			try {
				HttpResponse response = client.execute(get);
				// Only a 200 status is decoded. Any other status, an exception, or a stream that
				// cannot be decoded returns null and keeps the placeholder.
				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					pic = BitmapFactory.decodeStream(response.getEntity().getContent());
				}
			} catch (Exception e) {
			}

			return pic;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				if (loadedDrawable != null) {
					loadedDrawable = null;
				}
				loadedDrawable = new BitmapDrawable(resources, bitmap);
				// Bounds come from the bitmap's intrinsic size; for example, a 120 by 80 bitmap
				// gives bounds (0, 0, 120, 80), and the outer drawable takes the same bounds so
				// its layout reflects the new size.
				loadedDrawable.setBounds(0, 0, loadedDrawable.getIntrinsicWidth(), loadedDrawable.getIntrinsicHeight());
				setBounds(loadedDrawable.getBounds());
				AppLog.log("drawable");

				loadedDrawable.invalidateSelf();
				invalidateSelf();
			}

			// The view is invalidated even when the download failed.
			view.invalidate();
			super.onPostExecute(bitmap);
		}

	}
}
