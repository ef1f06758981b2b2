package unnamed;

/**
 * 应用程序日志记录器.
 * 
 */
public final class AppLog {

	/** debug. */
	private static final byte DEBUG = 0;

	/** logger. */
	private static LogWrapper logger = new LogWrapper();



	public AppLog() {
	}


	/**
	 * 写日志.
	 * 
	 * @param errorLevel
	 *            错误的级别
	 * @param tag
	 *            标签
	 * @param description
	 *            描述字符串
	 * @param throwable
	 *            错误栈
	 */
	private static synchronized void write(byte errorLevel, String tag,
			String description, Throwable throwable) {



	}

	/**
	 * 输出 debug.
	 * 
	 * @param description
	 *            debug描述
	 */
	public static void log(String description) {
		// A null description is logged as the text "null", and "kk" is the default tag.
		write(DEBUG, "kk", description == null ? "null" : description, null);
	}

	/**
	 * 输出调试信息.
	 * 
	 * @param tag
	 *            调试标签
	 * @param description
	 *            描述
	 */
	public static void log(String tag, String description) {
		write(DEBUG, (tag == null) ? "kk" : tag, (description == null) ? "null"
				: description, null);
	}

	/**
	 * 输出调试信息.
	 * 
	 * @param tag
	 *            调试标签
	 * @param description
	 *            错误描述
	 * @param throwable
	 *            错误栈
	 */
	public static void log(String tag, String description, Throwable throwable) {
		write(DEBUG, (tag == null) ? "kk" : tag, (description == null) ? "null"
				: description, throwable);
	}



}
