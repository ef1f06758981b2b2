package unnamed;

/**
 * Paths and param names of the account backend's order list.
 */
public final class ApiConfig {

	public static final String userPayOrderPath = "user/payOrders.do";

	/**
	 * The account's suid and the page (from 1).
	 */
	public static final String[] suidPageKeys = { "suid", "page" };
}
