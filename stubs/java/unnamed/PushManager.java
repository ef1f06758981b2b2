// Stand-in for the outside MQTT push client unnamed.PushManager: Paho mqttv3 1.2.5 subscribed to a local Mosquitto broker.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taldavia.ext.push.PushCallback;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.UUID;

/**
 * Subscribes TOPIC on BROKER (system properties hall.mqtt.broker / hall.mqtt.topic override
 * them). Each message is a JSON object {"id", "icon", "title", "subTitle", "action":{"scheme"}};
 * a new id is stored as an MQTT push (source 2) and announced with the local broadcast
 * com.taldavia.mqtt.updatemessage; an id already stored is dropped.
 */
public class PushManager implements MqttCallbackExtended {

	public static final String BROKER = System.getProperty("hall.mqtt.broker", "tcp://127.0.0.1:1883");
	public static final String TOPIC = System.getProperty("hall.mqtt.topic", "hall/push");

	private static PushManager instance;

	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private MqttAsyncClient client;
	private HashSet<String> seen = new HashSet<String>();
	private volatile boolean subscribed;

	private PushManager(Context context) {
		this.context = context;
	}

	public static PushManager getInstance() {
		return instance;
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new PushManager(context.getApplicationContext());
			instance.connect();
		}
	}

	/**
	 * Tries every 2 s until the broker answers; later losses are reconnected by Paho.
	 */
	private void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MqttConnectOptions options = new MqttConnectOptions();
				options.setAutomaticReconnect(true);
				options.setCleanSession(true);
				try {
					client = new MqttAsyncClient(BROKER, "hall-" + UUID.randomUUID().toString().replace("-", ""),
							new MemoryPersistence());
				} catch (MqttException e) {
					e.printStackTrace();
					return;
				}
				client.setCallback(PushManager.this);
				while (true) {
					try {
						client.connect(options).waitForCompletion();
						return;
					} catch (MqttException e) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		}, "mqtt-connect").start();
	}

	/**
	 * True once TOPIC is subscribed; a message published before that is not received.
	 */
	public boolean isSubscribed() {
		return subscribed;
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		try {
			client.subscribe(TOPIC, 1, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					subscribed = true;
				}

				@Override
				public void onFailure(IMqttToken token, Throwable cause) {
					cause.printStackTrace();
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
		subscribed = false;
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		final String payload = new String(message.getPayload(), "UTF-8");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handle(payload);
			}
		});
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	private void handle(String payload) {
		// a client replaced by a later initialize (a new application in the same process) stays quiet
		if (instance != this) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(payload);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		final String mqttId = json.optString("id");
		final com.taldavia.ext.push.PushManager pushes = com.taldavia.ext.push.PushManager.getInstance(context);
		if (TextUtils.isEmpty(mqttId) || seen.contains(mqttId) || pushes.findByMqttId(mqttId) != null) {
			return;
		}
		seen.add(mqttId);
		pushes.submitPush(json, 2, mqttId, new PushCallback() {
			@Override
			public void onSaved() {
				pushes.updateMqttStatus(mqttId, 1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.taldavia.mqtt.updatemessage"));
			}
		});
	}
}
