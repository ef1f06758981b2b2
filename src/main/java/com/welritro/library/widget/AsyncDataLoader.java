/*
 * Runs the subclass's fetchResult on a background AsyncTask, delivers the result through the
 * Loader, and tells the LoadStateListener before and after each load. The loading and completed
 * flags keep a second task from starting while one runs or after one has finished; tryStartLoad
 * clears completed so a later call can load again. fromCache becomes true after the first result
 * that has content and stays true.
 */
package com.welritro.library.widget;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AsyncDataLoader extends android.support.v4.content.Loader<LoadResult> implements Reloadable{
	private boolean fromCache;
	private boolean loading;
	private boolean completed;
	private LoadStateListener listener;

	public AsyncDataLoader(Context context, LoadStateListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * @see android.support.v4.content.Loader#onStartLoading()
	 */
	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/**
	 * @see android.support.v4.content.Loader#onForceLoad()
	 */
	@Override
	protected void onForceLoad() {
		// After a load completes, onStartLoading does nothing here, so reloading has to go through
		// tryStartLoad or reload.
		if (!loading && !completed) {
			new LoadTask().execute();
			super.onForceLoad();
		}
	}
	
	/**
	 * The arguments are ignored; it returns true whenever no task is running, because clearing
	 * completed lets onForceLoad start one.
	 */
	public boolean tryStartLoad(Object... args) {
		boolean loadAnyWay = false;
		if (!loading) {
			completed = false;
			loadAnyWay = true;
			onForceLoad();
		}
		return loadAnyWay;
	}
	
	@Override
	protected void onStopLoading() {
	}
	
	@Override
	public void reload() {
		tryStartLoad();
	}
	
	protected abstract LoadResult fetchResult();

	class LoadTask extends AsyncTask<Void, LoadResult, LoadResult> {

		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			loading = true;
			if (listener != null) {
				listener.showLoading(fromCache);
			}
		}
		
		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected LoadResult doInBackground(Void... params) {
			LoadResult result = fetchResult();
			// Latches: once any result has content, later empty results still report fromCache as
			// true.
			if (!fromCache) {
				fromCache = result.hasContent();
			}
			return result;
		}
		
		/**
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(LoadResult result) {
			deliverResult(result);
		}
		
		/**
		 * completed is set last, after delivery and stopLoading, and it blocks further
		 * onStartLoading calls.
		 */
		protected void deliverResult(LoadResult result){
			loading = false;
			AsyncDataLoader.this.deliverResult(result);
			stopLoading();
			completed = true;
			if (listener != null) {
				listener.showResult(fromCache, result.getMessages(), result.getStatus());
			}
		}
	}

}
