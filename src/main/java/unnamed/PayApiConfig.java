package unnamed;

/**
 * Paths and param names of the account backend's user (wallet) query.
 */
public final class PayApiConfig {

	public static final String userPath = "user/info.do";

	public static final String[] suidOnlyKeys = { "suid" };
}
