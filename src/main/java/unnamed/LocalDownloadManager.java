/*
 * Runs HTTP file downloads, one thread each, and keeps each download's state in a table row; after
 * a row changes, the handler is told to refresh. addDownload stores a queued row, then start
 * registers a DownloadTask and launches its thread. The task records progress, finish or error
 * through change, which saves the row. cancelDownload flags and aborts the task and deletes the
 * row and the file. The constructor restarts rows left queued or downloading, and callers and
 * download threads share the tasks map.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.j256.ormlite.dao.Dao;
import com.taldavia.ext.HallApp;
import com.taldavia.ext.db.LocalDownload;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.utils.StorageUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files over HTTP, each on its own thread, with one row of the local_download table
 * per download. Each change of a row is told to the handler as message 1000002; reasons are
 * the codes of the system DownloadManager.
 */
public class LocalDownloadManager {

	private static final int MSG_REFRESH = 1000002;

	/**
	 * Progress is saved and told at most this often (ms).
	 */
	private static final long PROGRESS_INTERVAL = 500;

	private Handler handler;
	private File dir;
	/**
	 * Highest id handed out or found in the table; with the max() in addDownload it keeps ids
	 * rising even when the clock does not.
	 */
	private long lastId;
	/**
	 * A concurrent map because download threads remove their own entry while callers look entries
	 * up to cancel them.
	 */
	private ConcurrentHashMap<Long, DownloadTask> tasks = new ConcurrentHashMap<Long, DownloadTask>();

	public LocalDownloadManager(Context context, Handler handler) {
		this.handler = handler;
		// Files go under external storage when it is mounted, else under the app's private files
		// dir; mkdirs does nothing when the dir already exists.
		if (StorageUtils.isExternalStorageMounted()) {
			dir = new File(Environment.getExternalStorageDirectory(), "HallDownload");
		} else {
			dir = new File(context.getFilesDir(), "HallDownload");
		}
		dir.mkdirs();
		// A failed query yields an empty list, so nothing is restarted and lastId stays 0.
		for (LocalDownload download : getAllDownloads()) {
			lastId = Math.max(lastId, download.getId());
			// a download cut off by the end of the process starts again
			String status = download.getStatus();
			if (DownloadState.QUEUE.toString().equals(status)
					|| DownloadState.DOWLOADING.toString().equals(status)) {
				start(download);
			}
		}
	}

	private Dao<LocalDownload, Long> getDao() {
		return HallApp.getInstance().getDbHelper().getLocalDownloadDao();
	}

	/**
	 * Returns the new download's id, unique and never -1. If its row cannot be stored the
	 * download does not start and the id is unknown to getAllDownloads.
	 */
	public synchronized long addDownload(String url, String filename) {
		// Two calls in the same millisecond still get different ids: with lastId 5000 and the
		// clock at 5000 or behind it the id is 5001, with the clock at 9000 it is 9000.
		long id = Math.max(System.currentTimeMillis(), lastId + 1);
		lastId = id;
		LocalDownload download = new LocalDownload();
		download.setId(id);
		download.setUrl(url);
		download.setPath(new File(dir, filename).getAbsolutePath());
		download.setStatus(DownloadState.QUEUE.toString());
		try {
			getDao().create(download);
			start(download);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The refresh is sent even when storing failed, so listeners re-read the table either way.
		handler.sendEmptyMessage(MSG_REFRESH);
		return id;
	}

	/**
	 * Stops the download and deletes its row and file; an unknown id is ignored.
	 */
	public void cancelDownload(long id) {
		DownloadTask task = tasks.remove(id);
		if (task != null) {
			task.cancel();
		}
		LocalDownload download = getLocalDownload(id);
		if (download != null) {
			save(download, true);
			new File(download.getPath()).delete();
		}
	}

	public List<LocalDownload> getAllDownloads() {
		try {
			return getDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<LocalDownload>();
		}
	}

	public LocalDownload getLocalDownload(long id) {
		try {
			return getDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void start(LocalDownload download) {
		DownloadTask task = new DownloadTask(download);
		// The task is in the map before its thread starts, so a cancel right after addDownload
		// still reaches it.
		tasks.put(download.getId(), task);
		new Thread(task, "LocalDownload-" + download.getId()).start();
	}

	/**
	 * Updates (or deletes) the row; a row already deleted by a cancel is not written again.
	 */
	private synchronized void save(LocalDownload download, boolean delete) {
		try {
			if (delete) {
				getDao().delete(download);
			} else {
				getDao().update(download);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DownloadTask implements Runnable {

		private LocalDownload download;
		/**
		 * Volatile because cancel() runs on a caller's thread while run() sets and reads these on
		 * the download thread.
		 */
		private volatile HttpGet request;
		private volatile boolean cancelled;

		DownloadTask(LocalDownload download) {
			this.download = download;
		}

		void cancel() {
			cancelled = true;
			// Aborting the open request makes a blocked execute or read fail, which ends the
			// thread; if request is not set yet, run() checks the flag itself.
			if (request != null) {
				request.abort();
			}
		}

		private void change(DownloadState state, int reason) {
			// After a cancel the row is being deleted, so nothing is saved or announced.
			if (cancelled) {
				return;
			}
			download.setStatus(state.toString());
			download.setReason(reason);
			save(download, false);
			handler.sendEmptyMessage(MSG_REFRESH);
		}

		@Override
		public void run() {
			File file = new File(download.getPath());
			InputStream in = null;
			OutputStream out = null;
			// reason names the stage an IOException would come from: HTTP data error while
			// connecting and reading, file error while opening or writing the file.
			int reason = DownloadManager.ERROR_HTTP_DATA_ERROR;
			try {
				request = new HttpGet(download.getUrl());
				// A cancel that came before request was set could not abort it, so the flag is
				// checked before executing.
				if (cancelled) {
					return;
				}
				HttpResponse response = HttpClientHelper.getClient().execute(request);
				HttpEntity entity = response.getEntity();
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					if (entity != null) {
						entity.consumeContent();
					}
					change(DownloadState.ERROR, DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
					return;
				}
				long total = entity.getContentLength();
				// getContentLength is negative when the size is unknown; the row then holds 0
				// until the end sets the total to the bytes received.
				download.setTotal(total > 0 ? total : 0);
				download.setRecv(0);
				change(DownloadState.DOWLOADING, 0);

				reason = DownloadManager.ERROR_FILE_ERROR;
				out = new FileOutputStream(file);
				in = entity.getContent();
				byte[] buffer = new byte[8192];
				long recv = 0;
				long told = System.currentTimeMillis();
				while (!cancelled) {
					reason = DownloadManager.ERROR_HTTP_DATA_ERROR;
					int count = in.read(buffer);
					if (count < 0) {
						break;
					}
					reason = DownloadManager.ERROR_FILE_ERROR;
					out.write(buffer, 0, count);
					recv += count;
					// With chunks arriving every 100 ms, only about one chunk in five saves the
					// row.
					if (System.currentTimeMillis() - told >= PROGRESS_INTERVAL) {
						told = System.currentTimeMillis();
						download.setRecv(recv);
						change(DownloadState.DOWLOADING, 0);
					}
				}
				// Closed before the cancel check so the file can be deleted, and nulled so finally
				// does not close it again.
				out.close();
				out = null;
				if (cancelled) {
					file.delete();
					return;
				}
				download.setRecv(recv);
				if (total <= 0) {
					download.setTotal(recv);
				}
				change(DownloadState.FINISH, 0);
			} catch (IOException e) {
				e.printStackTrace();
				// The partial file is removed; change() records ERROR with the stage's reason
				// unless the failure came from a cancel's abort.
				file.delete();
				change(DownloadState.ERROR, reason);
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				// Failures other than IOException, such as a url HttpGet rejects, are recorded as
				// ERROR_UNKNOWN.
				change(DownloadState.ERROR, DownloadManager.ERROR_UNKNOWN);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
				// The task leaves the map on every exit path, the early returns included.
				tasks.remove(download.getId());
			}
		}
	}
}
