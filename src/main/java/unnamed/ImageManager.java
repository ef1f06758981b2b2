/*
 * Loads images into ImageSwitcher views from the memory cache, bundled assets, local resources or
 * HTTP. display tags the view with its request, shows the default image and tries tryLoad
 * synchronously. Only on a miss does it register the view, queue the request and submit a LoadTask
 * to a five-thread pool. The loading set makes each URL load once while several views wait on it.
 * A finished task caches the bitmap, releases the request and posts message 9000 to the
 * main-thread handler, which redraws each waiting view from the cache.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageManager {

	/**
	 * Stays null until init is called.
	 */
	private static ImageManager instance;

	/**
	 * Keyed by the request's string form, which is its URL, so evict takes a plain URL.
	 */
	private BitmapLruCache memoryCache;

	/** 要加载的任务 */
	private final HashSet<ImageRequest> queue = new HashSet<ImageRequest>();

	/** 正在加载的任务 */
	private final HashSet<ImageRequest> loading = new HashSet<ImageRequest>();

	/**
	 * Maps each view waiting on a background load to the request it asked for. A view can appear
	 * only once, so rebinding it replaces its earlier request.
	 */
	private final ConcurrentHashMap<ImageSwitcher, ImageRequest> switcherRequests = new ConcurrentHashMap<ImageSwitcher, ImageRequest>();
	private ExecutorService executor;
	private MainHandler handler;
	private Context context;

	public ImageManager(Context context) {
		this.context = context;
		// 40 * 1024 * 1024 = 41943040 is passed as the cache's maximum size, measured against the
		// byte counts BitmapLruCache reports.
		this.memoryCache = new BitmapLruCache(40 * 1024 * 1024);
		AppLog.log("CACHE SIZE:" + Runtime.getRuntime().totalMemory());
		this.executor = Executors.newFixedThreadPool(5);
		// The handler is bound to the main looper, so its message handling, and the view updates
		// it makes, run on the UI thread.
		this.handler = new MainHandler(context.getMainLooper());
	}

	public static ImageManager getInstance() {
		return instance;
	}

	private Drawable getDrawable(int defaultImageResId) {
		return context.getResources().getDrawable(defaultImageResId);
	}

	public static void init(Context context) {
		// Later calls are ignored, so the first context passed in is the one used.
		if (instance == null) {
			instance = new ImageManager(context);
		}
	}

	/**
	 * Changes only the switcher's current child: it clears the image and shows the default as the
	 * background, and setBitmap later swaps them.
	 */
	private void setDrawable(ImageSwitcher imageSwitcher, Drawable drawable) {
		if (imageSwitcher.getCurrentView() != null) {
			if (imageSwitcher.getParent() != null) {
				((ViewGroup) imageSwitcher.getParent()).invalidate();
			}
			((ImageView) imageSwitcher.getCurrentView())
					.setImageDrawable(null);
			((ImageView) imageSwitcher.getCurrentView())
					.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Undoes setDrawable by clearing the background and showing the bitmap. Exceptions, such as a
	 * view with no parent, are printed and ignored.
	 */
	private void setBitmap(ImageSwitcher imageSwitcher, Bitmap bitmap) {

		if (bitmap != null) {
			try {
				
				((ImageView) imageSwitcher.getCurrentView())
						.setBackgroundDrawable(null);
				((ImageView) imageSwitcher.getCurrentView())
						.setImageBitmap(bitmap);
				((ViewGroup) imageSwitcher.getParent()).invalidate();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void load(ImageRequest req, ImageSwitcher switcher,
			int defaultImageResId) {
		load(req, switcher, getDrawable(defaultImageResId));
	}

	public void load(ImageRequest req, ImageSwitcher switcher,
			Drawable defaultImage) {
		if (req == null) {
			return;
		}
		display(switcher, req, defaultImage, loading, queue, switcherRequests,
				true);
	}

	/**
	 * The first caller for a request claims it in processingRequests. Later callers for the same
	 * request only attach their view and wait.
	 */
	public void display(ImageSwitcher imageSwitcher, ImageRequest req,
			Drawable defaultImage, HashSet<ImageRequest> processingRequests,
			HashSet<ImageRequest> unstartedRequests,
			ConcurrentHashMap<ImageSwitcher, ImageRequest> currentRequests,
			boolean isUseListener) {
		boolean isLoading;
		// The check and the add happen under one lock, so two threads cannot both start a load for
		// the same URL.
		synchronized (processingRequests) {
			isLoading = processingRequests.contains(req);
			if (!isLoading) {
				processingRequests.add(req);
			}
		}
		if (isLoading) {
			synchronized (imageSwitcher) {
				imageSwitcher.setTag(req);
				setDrawable(imageSwitcher, defaultImage);
			}
			synchronized (currentRequests) {
				currentRequests.put(imageSwitcher, req);
				synchronized (processingRequests) {
					isLoading = processingRequests.contains(req);
				}
			}
			// A download that ended since the check above did not see this view; its bitmap is
			// in the cache by then.
			if (!isLoading) {
				tryLoad(imageSwitcher, req, false);
			}
		} else {
			synchronized (imageSwitcher) {
				imageSwitcher.setTag(req);
				setDrawable(imageSwitcher, defaultImage);
			}
			if (tryLoad(imageSwitcher, req, false)) {
				synchronized (processingRequests) {
					processingRequests.remove(req);
				}
			} else {
				synchronized (currentRequests) {
					currentRequests.put(imageSwitcher, req);
				}
				synchronized (unstartedRequests) {
					unstartedRequests.add(req);
				}
				// Each task takes one request from the queue, which may not be this one. One task
				// is submitted for each queued request, so every queued request is picked up.
				executor.execute(new LoadTask());
			}
		}

	}

	/**
	 * Unlike setBitmap, this goes through ImageSwitcher.setImageDrawable, which switches to the
	 * switcher's other child view.
	 */
	public void showBitmap(ImageSwitcher imageSwitcher, Bitmap bitmap) {

		if (bitmap != null) {
			try {

				imageSwitcher.setImageDrawable(new BitmapDrawable(context
						.getResources(), bitmap));
				((ViewGroup) imageSwitcher.getParent()).invalidate();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void evict(String url) {
		this.memoryCache.remove(url);
	}

	/**
	 * 
	 * @param imageSwitcher
	 * @param req
	 * @param isUseListener
	 *            为 true 时用 showBitmap 显示缓存图片,否则用 setBitmap
	 * @return 图片是否已从缓存或本地资源加载
	 */
	public boolean tryLoad(ImageSwitcher imageSwitcher, ImageRequest req,
			boolean isUseListener) {
		Bitmap memoryBitmap = this.memoryCache.get(req.toString());
		boolean loadRet = true;
		if (memoryBitmap != null) {

			synchronized (imageSwitcher) {
				if (isUseListener)
					showBitmap(imageSwitcher,
							this.memoryCache.get(req.toString()));
				else
					setBitmap(imageSwitcher, this.memoryCache.get(req.toString()));
			}
		} else {
			loadRet = false;
			if (req.getUrl().startsWith("assert://")) {
				
				AssetBitmapLoader loader = new AssetBitmapLoader(
						this.context, req.getUrl());
				Bitmap bitmap = loader.load();
				this.memoryCache.put(req.toString(), bitmap);
				setBitmap(imageSwitcher, bitmap);
				loadRet = true;
				
			} else if (req.getUrl().startsWith("localres://")) {
				
				LocalResImage loader = new LocalResImage(context, req.getUrl());
				Bitmap bitmap = loader.load();
				this.memoryCache.put(req.toString(), bitmap);
				setBitmap(imageSwitcher, bitmap);
				loadRet = true;
			}
		}

		return loadRet;
	}

	class MainHandler extends Handler {

		MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {

			// Code 9000 is the message notifyLoaded posts. The view's current tag is reloaded, and
			// notifyLoaded posts only for views still tagged with the finished request.
			if (msg.what == 9000) {
				ImageSwitcher imageSwitcher = (ImageSwitcher) msg.obj;
				tryLoad(imageSwitcher, (ImageRequest) imageSwitcher.getTag(),
						true);
			}
		}

	}

	public void clearCache() {
		this.memoryCache.trim();
	}

	private class LoadTask implements Runnable {

		private Bitmap loadData(ImageRequest req) {
			Bitmap bitmap;
			if (req.getUrl().startsWith("http://") || req.getUrl().startsWith("https://")) {
				HttpBitmapLoader loader = new HttpBitmapLoader(req,ImageManager.this);
				bitmap =  loader.load();
			} else if (req.getUrl().startsWith("assert://")) {
				AssetBitmapLoader loader = new AssetBitmapLoader(context, req.getUrl());
				bitmap =  loader.load();
			} else {
				LocalResImage loader = new LocalResImage(context, req.getUrl());
				bitmap =  loader.load();
			}
			return bitmap;
		}

		private void notifyLoaded(ImageRequest req) {
			HashSet<ImageSwitcher> views = new HashSet<ImageSwitcher>();
			synchronized (switcherRequests) {
				Set<ImageSwitcher> keys = switcherRequests.keySet();
				Iterator<ImageSwitcher> it = keys.iterator();
				while (it.hasNext()) {
					ImageSwitcher key = it.next();
					ImageRequest v = switcherRequests.get(key);
					// equals compares URLs, so every view waiting on this URL is collected and
					// unregistered.
					if (req.equals(v)) {
						views.add(key);
						it.remove();
					}
				}
				// The request leaves the loading set in the same step, so a display call for it
				// either is seen here or finds it done and starts from the cache.
				synchronized (loading) {
					loading.remove(req);
				}
			}
			Iterator<ImageSwitcher> viewsIt = views.iterator();
			while (viewsIt.hasNext()) {
				ImageSwitcher imageSwitcher = viewsIt.next();
				synchronized (imageSwitcher) {
					// A view rebound to another request since it registered is skipped. Pending
					// 9000 messages for the view are removed first, so it has at most one queued
					// redraw.
					if (imageSwitcher.getTag().equals(req)) {
						if (handler
								.hasMessages(9000, imageSwitcher))
							handler.removeMessages(9000, imageSwitcher);
						handler.sendMessage(handler.obtainMessage(9000,
								imageSwitcher));
					}
				}
			}
		}

		@Override
		public void run() {
			ImageRequest req = null;
			synchronized (queue) {
				// A task that finds the queue empty ends without doing anything.
				if (queue.isEmpty())
					return;
				Iterator<ImageRequest> reqs = queue.iterator();
				if (reqs.hasNext()) {
					req = reqs.next();
					reqs.remove();
				}
			}

			if (req == null) {
				return;
			}

			Bitmap bitmap = loadData(req);
			// A failed load is not cached, but notifyLoaded still runs so the claim is released.
			// Waiting views on HTTP URLs then miss the cache and keep their default image.
			if ((bitmap != null))
				memoryCache.put(req.toString(),bitmap);

			notifyLoaded(req);
		}

	}

	public BitmapLruCache getMemoryCache() {
		return this.memoryCache;
	}
}
