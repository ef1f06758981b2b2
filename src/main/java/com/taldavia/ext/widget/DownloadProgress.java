package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.download.DownloadObserver;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.download.DownloadTaskManager;

/**
 * Download bar of one game: shown while a download task exists for its sub id, in error mode when
 * the download or the install failed.
 */
public class DownloadProgress extends SmallProgress {
	private String subId;
	private DownloadObserver downloadObserver;

	public DownloadProgress(Context context) {
		super(context);
	}

	public DownloadProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * May be called again on every rebind; the observer is re-pointed at the new id.
	 */
	public void bindGame(GameHolder holder) {
		subId = holder.getSubId();
		if (downloadObserver == null) {
			downloadObserver = new DownloadObserver(getContext()) {
				@Override
				public void onDownloadChanged() {
					refresh();
				}
			};
		}
		downloadObserver.watch(subId);
		refresh();
	}

	private void refresh() {
		DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(subId);
		if (cache == null) {
			setVisibility(View.INVISIBLE);
			return;
		}
		setVisibility(View.VISIBLE);
		DownloadState state = DownloadState.parse(cache.getSysStatus());
		setErrorMode(state == DownloadState.ERROR || state == DownloadState.INSTALLERR);
		// Received over total in percent, as on the tiles; an unknown total gives 0, the sweep.
		setProgress(Math.round(cache.getRecv() * 1f / cache.getTotal() * 100));
	}

	@Override
	protected void onDetachedFromWindow() {
		if (downloadObserver != null) {
			downloadObserver.unregister();
		}
		downloadObserver = null;
		super.onDetachedFromWindow();
	}
}
