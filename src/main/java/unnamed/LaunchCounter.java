package unnamed;

/**
 * State the pay library shares with its starter: the pay service, the caller's callback and how
 * often the pay page was launched.
 */
public final class LaunchCounter {

	/**
	 * Set by the starter; its controller is released when the pay page closes.
	 */
	public static PayService service;

	/**
	 * Set by the starter; told 101 when the pay page closes.
	 */
	public static PayConfig config;

	private static int launchCount;

	public static synchronized void resetLaunchCount() {
		launchCount = 0;
	}

	public interface PayService {
		PayController getController();
	}

	public interface PayController {
		void release();
	}

	public interface PayConfig {
		void onPayStatus(int code);
	}
}
