package unnamed;

import android.util.Log;

/**
 * 日志.
 * 
 */
public class LogWrapper {

	/**
	 * info.
	 * 
	 * @param tag
	 *            tag
	 * @param description
	 *            description
	 */
	public void info(String tag, String description) {
		Log.i(tag, description);
	}

	/**
	 * error.
	 * 
	 * @param tag
	 *            tag
	 * @param description
	 *            description
	 * @param throwable
	 *            exception
	 */
	public void error(String tag, String description, Throwable throwable) {
		// When no throwable is given, the plain two-argument form is used instead.
		if (throwable != null) {
			Log.e(tag, description, throwable);
		} else {
			Log.e(tag, description);
		}
	}

	/**
	 * debug
	 * @param tag
	 * @param description
	 */
	public void debug(String tag, String description){
		Log.d(tag, description);
	}
	/**
	 * warn.
	 * 
	 * @param tag
	 *            tag
	 * @param description
	 *            description
	 */
	public void warn(String tag, String description) {
		Log.w(tag, description);
	}
}
