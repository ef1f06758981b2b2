// Stand-in for the account and billing backends (wallet, orders, pay status): answers plainly and unpaid.
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Wallet 0 and no orders for every account; the pay status is "waiting" unless the paid file
 * (-Dstub.paid.file, written only by tests) exists.
 */
public class Billing {

	/** Status codes the pay screen reads: 200 paid; any code it does not close on means still waiting. */
	static final int PAID = 200;
	static final int WAITING = 100;

	private final File paidFile;

	Billing(File paidFile) {
		this.paidFile = paidFile;
	}

	/** null for a path it does not serve. */
	Object answer(String path, Map<String, String> params) {
		if (path.equals("/user/info.do")) {
			return wallet(params);
		}
		if (path.equals("/user/payOrders.do")) {
			return orders(params);
		}
		if (path.equals("/pay/status.do")) {
			return payStatus(params);
		}
		return null;
	}

	/** The pay page a phone opens from the QR code (/pay/qrpay.do); no payment can be made on it. */
	String page(String path, Map<String, String> params) {
		if (!path.equals("/pay/qrpay.do")) {
			return null;
		}
		boolean paid = paidFile != null && paidFile.exists();
		String session = params.get("sessionId") == null ? "" : params.get("sessionId").replaceAll("[^A-Za-z0-9_-]", "");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pay</title></head><body><p>Pay session "
				+ session + ": " + (paid ? "paid" : "not paid") + ".</p><p>Payments cannot be made on this stand-in.</p></body></html>";
	}

	private static boolean missing(Map<String, String> params, String key) {
		return params.get(key) == null || params.get(key).length() == 0;
	}

	private Object wallet(Map<String, String> params) {
		if (missing(params, "suid")) {
			return ContentServer.map("status", "error", "msg", "suid required");
		}
		return ContentServer.map("status", "ok", "data", ContentServer.map("suid", params.get("suid"), "wallet", Integer.valueOf(0)));
	}

	private Object orders(Map<String, String> params) {
		if (missing(params, "suid")) {
			return ContentServer.map("status", "error", "msg", "suid required");
		}
		int page = Math.max(1, ContentServer.toInt(params.get("page"), 1));
		return ContentServer.map("status", "ok", "page", Integer.valueOf(page), "totalPage", Integer.valueOf(0),
				"payOrderList", new ArrayList<Object>());
	}

	private Object payStatus(Map<String, String> params) {
		if (missing(params, "sessionId")) {
			return ContentServer.map("status", "error", "msg", "sessionId required");
		}
		boolean paid = paidFile != null && paidFile.exists();
		return ContentServer.map("status", "ok", "sessionId", params.get("sessionId"), "code", Integer.valueOf(paid ? PAID : WAITING));
	}
}
