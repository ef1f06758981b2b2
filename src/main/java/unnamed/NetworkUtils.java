/*
 * Static helpers for device and app state: free space on the data partition, network and
 * airplane-mode checks, system-app and install-permission checks, and posting work and toasts to
 * the main thread. init must run first, because it creates the main-thread handler that post,
 * postDelayed and showToast use.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.widget.Toast;

public final class NetworkUtils {
	private static Context appContext;

	private static Toast currentToast;

	public static long getAvailableStorageBytes() {
		String path = Environment.getDataDirectory().getAbsoluteFile()
				.getAbsolutePath();
		return getAvailableBytes(path);
	}

	private static long getAvailableBytes(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Both factors are long, so a 4096-byte block size times 1,000,000 free blocks gives
		// 4,096,000,000 without int overflow.
		return availableBlocks * blockSize;
	}

	public static void init(Context context) {
		appContext = context;
		mainHandler = new MainHandler(appContext.getMainLooper());
	}

	private static MainHandler mainHandler;

	public static void post(Context context, Runnable runnable) {
		// The runnable runs on the main thread whatever thread calls this.
		mainHandler.post(runnable);

	}

	public static void postDelayed(Context context, Runnable runnable,
			long delayMillis) {
		mainHandler.postDelayed(runnable, delayMillis);
	}

	// 在主线程中显示Toast，并取消上一个
	public static void showToast(final String message, final int duration) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// This code runs on the main thread, so currentToast is only read and written
				// there. Cancelling the previous toast keeps toasts from queuing up behind each
				// other.
				if (currentToast != null) {
					currentToast.cancel();
				}
				currentToast = Toast.makeText(AppContext.getAppContext(),
						message, duration);
				currentToast.show();
			}
		});
	}

	public static boolean isOnMainThread(Context context) {
		return Thread.currentThread() == context.getMainLooper().getThread();

	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activiyNetwork = connectivityManager
				.getActiveNetworkInfo();

		// True whenever a default network exists, without checking whether it is currently
		// connected.
		result = activiyNetwork != null;

		return result;
	}

	/**
	 * 是否处于飞行模式
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 检测当前应用是否是系统应用
	 * 
	 * @param context 应用上下文
	 */
	public static boolean isSystemApp(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
	}

	/**
	 * 是否拥有安装程序权限
	 * 
	 * @param context 应用上下文
	 */

	public static boolean hasInstallPermission(Context context) {
		boolean result = false;
		try {
			// Throws SecurityException when neither the caller nor this app holds the permission,
			// leaving result false.
			context.enforceCallingOrSelfPermission(
					"android.permission.INSTALL_PACKAGES", null);

			result = true;
		} catch (SecurityException e) {

		}

		return result;
	}
}
