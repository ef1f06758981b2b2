package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taldavia.ext.model.ApiRequest;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Asks the billing service for a pay session's status every few seconds and passes each answered
 * "code" on as the local broadcast "com.tv.pay.status", until stop.
 */
public class PayStatusPoller {

	/**
	 * Billing path answering {"code":int} for the session's params.
	 */
	public static final String PAY_STATUS_PATH = "pay/status.do";

	private static final long POLL_INTERVAL = 3000;

	private final Context context;

	private ScheduledExecutorService executor;

	public PayStatusPoller(Context context) {
		this.context = context;
	}

	public synchronized void start(final Map<String, Object> params) {
		stop();
		final String[] keys = params.keySet().toArray(new String[params.size()]);
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleWithFixedDelay(new Runnable() {

			@Override
			public void run() {
				// An exception would end the schedule, so a bad answer only skips this poll
				try {
					poll(keys, params);
				} catch (Exception e) {
					AppLog.log("PayStatusPoller", "poll failed: " + e);
				}
			}
		}, 0, POLL_INTERVAL, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	private void poll(String[] keys, Map<String, Object> params) throws Exception {
		String answer = ApiRequest.sendRequest(context, PAY_STATUS_PATH, keys, params, true);
		if (TextUtils.isEmpty(answer)) {
			return;
		}
		JSONObject json = new JSONObject(answer);
		if (json.has("code")) {
			Intent intent = new Intent("com.tv.pay.status");
			intent.putExtra("code", json.getInt("code"));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
