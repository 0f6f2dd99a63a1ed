/*
 * Keeps an Android background service connected to an MQTT broker and turns arriving messages into
 * status-bar notifications. Static action helpers send intents that onStartCommand routes to
 * start, stop, keepAlive, reconnect and topic subscription changes. connect builds an
 * MQTTConnection whose worker thread connects and subscribes, while AlarmManager alarms send
 * keep-alive and reconnect intents back into this same service. Worker threads report their
 * outcomes as integer codes through sendMessage to mHandler, which runs on the main thread and
 * resets or schedules retries using an interval kept in SharedPreferences. The started flag is
 * persisted so that onCreate can restore the connection after the process is recreated.
 */
package com.tallario.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttClientPersistence;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttPersistenceException;
import com.ibm.micro.client.mqttv3.MqttSecurityException;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.tallario.R;
import com.tallario._activity.MsgActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario.bean.PushBean;
import com.tallario.common.Logger2;
import com.tallario.utils.PreferenceUtils;

public class PushService extends Service {
	/**
	 * Length of the notification rate-limit window in milliseconds: 2 * 60 * 1000 = 120000, which
	 * is two minutes.
	 */
	private final int WAITTIME = 2 * 60 * 1000;
	/**
	 * MQTT数据常量
	 * 
	 * **/
	private static int msgCount;
	/**
	 * Start of the current rate-limit window and the number of notifications counted in it. Both
	 * are static, so they are shared by every instance in the process.
	 */
	private static long firstTime;
	public static String MQTT_HOST = System.getProperty("push.mqtt.host", "203.0.113.10");
	public static int MQTT_BROKER_PORT_NUM = 1883;
	/**
	 * QoS 2 is used for every subscription made by subscribeToTopic and asks the broker for
	 * exactly-once delivery.
	 */
	public static int MQTT_BROKER_QOS = 2;
	private static final int MQTT_CONNECT_SUCCESS = 0X0001;
	private static final int MQTT_CONNECT_FALSE = 0X0002;
	private static final int MQTT_DISCONNECT = 0X0003;
	private static final int MQTT_RECONNECT = 0X0004;
	private static final int MQTT_SUB_FALSE = 0X0005;
	private static final int MQTT_UNSUB_FALSE = 0X0006;
	private static final int MQTT_SUB_SUCCESS = 0X0007;
	private static final int MQTT_UNSUB_SUCCESS = 0X0008;
	private static final int MQTT_SHOW_MESSAGE = 0X0009;

	public static String topics[] = { "club" };
	public static String USER_NAME = "guest";
	public static String PASSWORD = "YOUR_MQTT_PASSWORD";
	public static String SEPARATE = "/";
	private static MqttClientPersistence MQTT_PERSISTENCE = null;
	public static String MQTT_CLIENT_ID = "nandu";
	/**
	 * With a non-clean session the broker keeps this client ID's subscriptions and queued messages
	 * across reconnects.
	 */
	public static final boolean CLEAN_SESSION = false;
	/**
	 * Both values are in seconds as MqttConnectOptions reads them, unlike KEEP_ALIVE_INTERVAL
	 * below, which is an alarm period in milliseconds (300000 ms = 5 minutes).
	 */
	private static final int CONNECTION_TIMEOUT = 30;// 连接超时
	private static final int KEEP_ALIVE = 30;// 保持连接
	private static final int KEEP_ALIVE_INTERVAL = 300000;
	/**
	 * Constants
	 * 
	 * **/

	public static final String TAG = "NanduPushService";

	public static final String PREF_STARTED = "isStarted";
	public static final String PREF_DEVICE_ID = "deviceID";
	public static final String PREF_RETRY = "retryInterval";

	/**
	 * Bounds for the reconnect backoff in scheduleReconnect: 30000 ms up to 300000 ms.
	 */
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 30;
	private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 5;

	// Actions handled by this service
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	/**
	 * Built from MQTT_CLIENT_ID during class initialisation, so ACTION_START is "nandu.START".
	 * Changing MQTT_CLIENT_ID later at runtime does not change these strings.
	 */
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
	private static final String ACTION_UNSUBCRIBE = MQTT_CLIENT_ID
			+ ".UNSUBCRIBE";
	private static final String ACTION_SUBCRIBE = MQTT_CLIENT_ID + ".SUBCRIBE";
	private static final String ACTION_KEEPALIVE = MQTT_CLIENT_ID
			+ ".KEEP_ALIVE";
	private static final String ACTION_RECONNECT = MQTT_CLIENT_ID
			+ ".RECONNECT";
	private static final String ACTION_CANCEL_RECONNECT = MQTT_CLIENT_ID
			+ ".CANCEL_RECONNECT";

	public static final String PUSH_SERVICE = "push_service";
	public static String NOTIF_TITLE = "示例客户端";
	private static final int NOTIFICATION = 0x10;

	enum SubOrUnsub {
		SUB, UNSUB
	}

	public static void actionStart(Context ctx) {
		Intent i = PushServiceFactory.createIntent(ctx);
		i.setAction(PushService.ACTION_START);
		ctx.startService(i); 
		Log.d("MVT", "__________actionStart");
	}

	public static void actionReconnect(Context ctx) {
		Intent i = PushServiceFactory.createIntent(ctx);
		i.setAction(PushService.ACTION_RECONNECT);
		Log.d("MVT", "__________actionReStart");
		ctx.startService(i);
	}

	public static void actionCancelReconnect(Context ctx) {
		Intent i = PushServiceFactory.createIntent(ctx);
		i.setAction(PushService.ACTION_CANCEL_RECONNECT);
		Log.d("MVT", "__________actionReStart");
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = PushServiceFactory.createIntent(ctx);
		i.setAction(PushService.ACTION_STOP);
		ctx.startService(i);
	}

	/***
	 * 
	 * @param ctx
	 * @param datas
	 *            topics to unsubscribe
	 */
	public static void actionunsub(Context ctx, String[] datas) {
		Intent i = PushServiceFactory.createIntent(ctx);
		i.setAction(PushService.ACTION_UNSUBCRIBE);
		i.putExtra(PushService.DATA_UNSUBCRIBE, datas);
		ctx.startService(i);
	}

	public static void actionsub(Context ctx, String[] datas) {
		Intent i = PushServiceFactory.createIntent(ctx);
		i.setAction(PushService.ACTION_SUBCRIBE);
		i.putExtra(PushService.DATA_SUBCRIBE, datas);
		ctx.startService(i);
	}

	public static void actionPing(Context ctx) {
		Intent i = PushServiceFactory.createIntent(ctx);
		i.setAction(PushService.ACTION_KEEPALIVE);
		ctx.startService(i);
	}

	public static final String DATA_SUBCRIBE = "subcribe";

	public static final String DATA_UNSUBCRIBE = "unsubcribe";

	public static final String CONNECT_TIMES = "connect_times";

	private long mStartTime;

	// State members for this service and the network connection.
	private SharedPreferences mPrefs;
	private MQTTConnection mConnection;
	private boolean mStarted;

	private NotificationManager mNotifMan;
	// Used to check whether the network is available before reconnecting.
	private ConnectivityManager mConnMan;

	// 处理连接状态和通知中心的消息
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Runs on the thread that created the service, which is the main thread. The codes posted
		// by worker threads are therefore handled here one at a time, and retry scheduling never
		// runs concurrently with itself.
		public void dispatchMessage(android.os.Message msg) {
			Log.i("message", "message num is " + msg.what);
			switch (msg.what) {
			case MQTT_CONNECT_SUCCESS:
				// A successful connect resets the stored backoff, so the next failure waits the
				// initial 30 s again.
				mPrefs.edit().putLong(PushService.PREF_RETRY,
						INITIAL_RETRY_INTERVAL).commit();
				break;
			case MQTT_CONNECT_FALSE:
				scheduleReconnect(mStartTime);
				break;
			case MQTT_DISCONNECT:
				break;
			case MQTT_RECONNECT:
				// A reconnect alarm that fires while offline is dropped, and no new alarm is armed
				// until something else schedules one.
				if (isNetworkAvailable()) {
					reconnectIfNecessary();
				}
				break;
			case NOTIFICATION:
				// This case expects msg.obj to hold the raw payload text that showNotification
				// will decode.
				String text = (String) msg.obj;
				showNotification(text);
				break;
			case MQTT_SUB_FALSE:

				break;
			case MQTT_SUB_SUCCESS:

				break;
			case MQTT_SHOW_MESSAGE:
				break;
			default:
				break;
			}
		};
	};

	public PushService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("Creating service");
		// The service creation time is the first reference point for the elapsed-time test in
		// scheduleReconnect.
		mStartTime = System.currentTimeMillis();
		// Get instances of preferences, connectivity manager and notification
		// manager
		mPrefs = getSharedPreferences("nandu", MODE_PRIVATE);
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		/*
		 * If our process was reaped by the system for any reason we need to
		 * restore our state with merely a call to onCreate. We record the last
		 * "started" value and restore it here if necessary.
		 */
		handleCrashedService();
		Log.d("MVT", "__________create");
	}

	// This method does any necessary clean-up need in case the service has been
	// destroyed by the system
	// and then restarted
	private void handleCrashedService() {
		// The flag is read from preferences, not from mStarted, because mStarted is always false
		// in a freshly created instance. Old alarms are cancelled before start so that alarms left
		// from the previous process do not fire alongside the new ones.
		if (wasStarted() == true) {
			log("Handling crashed service...");
			// Do a clean start
			stopKeepAlives();
			cancelReconnect();
			start();
		}
	}

	@Override
	public void onDestroy() {
		log("Service destroyed (started=" + mStarted + ")");
		// Stop the services, if they are running
		if (mStarted == true) {
			// Disconnects only when a session is active. stop itself also returns early if
			// mStarted is false.
			stop();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing action leaves an empty string, which matches none of the
		// branches and does nothing.
		String action = "";
		if (intent != null && intent.getAction() != null) {
			action = intent.getAction();
		}
		log("onStartCommand Action = " + action);
		if (action.equals(ACTION_STOP)) {
			stop();
			stopSelf();
		} else if (action.equals(ACTION_START)) {
			start();
		} else if (action.equals(ACTION_KEEPALIVE)) {
			keepAlive();
		} else if (action.equals(ACTION_CANCEL_RECONNECT)) {
			cancelReconnect();
			// Cancels the pending reconnect alarm and drops the connection reference without
			// calling disconnect on it.
			mConnection = null;
		} else if (action.equals(ACTION_RECONNECT)) {
			sendMessage(PushService.MQTT_RECONNECT);
		} else if (action.equals(ACTION_UNSUBCRIBE)) {
			String[] topics = intent
					.getStringArrayExtra(PushService.DATA_UNSUBCRIBE);
			subOrUnsubcribeTopic(topics, SubOrUnsub.UNSUB);
		} else if (action.equals(ACTION_SUBCRIBE)) {
			String[] topics = intent
					.getStringArrayExtra(PushService.DATA_SUBCRIBE);
			subOrUnsubcribeTopic(topics, SubOrUnsub.SUB);
		}
		// If the process is killed, the system redelivers the last intent, so the same action is
		// repeated after onCreate has already restored the state.
		return START_REDELIVER_INTENT;
	}

	private void test() {
	}

	void subOrUnsubcribeTopic(String[] topics, final SubOrUnsub type) {
		Runnable r = new Runnable() {
			// result is set before each call so that, if the call throws, the catch posts the
			// matching failure code, for example MQTT_SUB_FALSE for a subscribe.
			int result;

			public void run() {

				try {
					switch (type) {
					case SUB:
						result = MQTT_SUB_FALSE;
						subcribeToTopic(topics);
						break;
					case UNSUB:
						result = MQTT_UNSUB_FALSE;
						unSubscribeToTopic(topics);
						break;
					}
				} catch (MqttException e) {
					sendMessage(result);
				}
			}
		};
		// The MQTT call blocks, so it runs on its own thread instead of the main thread that
		// delivers onStartCommand.
		runThread(r);
	}

	/**
	 * Log helper function.
	 * 
	 * @param message
	 */
	private void log(String message) {
		Log.i(TAG, message);
	}

	/**
	 * Log helper function.
	 * 
	 * @param message
	 */
	private void log(String message, Throwable e) {
		if (e != null) {
			Log.e(TAG, message, e);

		} else {
			Log.i(TAG, message);

		}

	}

	/**
	 * Reads the PREF_STARTED preference value to indicate whether or not the
	 * service has been started.
	 * 
	 * @return boolean true if the service was previously started, false
	 *         otherwise
	 */
	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	/**
	 * Sets the PREF_STARTED preference value to indicate that the service has
	 * been started.
	 */
	private void setStarted(boolean started) {
		// commit writes synchronously, so the flag is on disk before the method returns and
		// survives an abrupt process death.
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	private synchronized void start() {
		log("Starting service...");
		// Do nothing, if the service is already running.
		if (mStarted == true) {
			Log.w(TAG, "Attempt to start connection that is already active");
			return;
		}

		// Establish an MQTT connection
		connect();
	}

	private synchronized void stop() {
		// Do nothing, if the service is not running.
		if (mStarted == false) {
			Log.w(TAG, "Attempt to stop connection not active.");
			return;
		}

		// Save stopped state in the preferences
		setStarted(false);
		// Disconnect from the MQTT server
		cancelReconnect();
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}

	}

	/**
	 * Requires PREF_DEVICE_ID to be stored. Without it the method only logs, and no connection or
	 * retry is scheduled. The device ID is also used as the MQTT client ID and as part of the
	 * personal topic.
	 */
	private synchronized void connect() {
		log("Connecting...");
		Log.d("MVT", "Connecting...");
		// fetch the device ID from the preferences.
		String deviceID = mPrefs.getString(PREF_DEVICE_ID, null);

		// Create a new connection only if the device id is not NULL
		if (deviceID == null) {
			log("Device ID not found.");
			Log.d("MVT", "Device ID not found.");
		} else {
			try {
				// The flag is set before the connection is created so that, if construction
				// throws, scheduleReconnect sees mStarted as true and still arms the alarm.
				setStarted(true);
				Logger2.logInfo("MVT", "connect deviceID=" + deviceID);
				// Replaces the shared static topics with a wildcard topic for all devices plus one
				// topic for this device. For a device ID of "abc" the second topic is "nandu/abc".
				topics = new String[] { "nandu/all/#",
						"nandu/" + deviceID };
				// Only creation of the MqttClient can throw here. The connect itself happens later
				// on a worker thread, and its failure arrives as MQTT_CONNECT_FALSE.
				mConnection = new MQTTConnection(MQTT_HOST, topics);
			} catch (MqttException e) {
				e.printStackTrace();
				Log.d("MVT", "connect error=" + e.getMessage());
				log("MqttException: "
						+ (e.getMessage() != null ? e.getMessage() : "NULL"));
				mConnection = null;
				scheduleReconnect(mStartTime);
			}
		}
	}

	/**
	 * Called by the repeating alarm. A connection that exists but is not connected, for example
	 * one still connecting on its worker thread, is discarded and a reconnect is scheduled.
	 */
	private synchronized void keepAlive() {
		if (mConnection != null) {
			log("connect is alive = " + mConnection.isConnected());
		}
		try {
			// Send a keep alive, if there is a connection.
			if (mStarted == true && mConnection != null
					&& mConnection.isConnected() == true) {
				mConnection.sendKeepAlive();
			} else if (mStarted == true && (mConnection == null || mConnection.isConnected() == false)) {
				mConnection = null;
				scheduleReconnect(mStartTime);
			}
		} catch (MqttException e) {
			if (mConnection != null) {
				mConnection.disconnect();
			}
			mConnection = null;
			scheduleReconnect(mStartTime);
		}
	}

	/**
	 * Does nothing when there is no connection, so a subscribe or unsubscribe request made while
	 * disconnected is dropped silently.
	 */
	public void subcribeToTopic(String[] topics) throws MqttException {
		if (mConnection != null) {
			mConnection.subscribeToTopic(topics);
		}
	}

	public void unSubscribeToTopic(String[] topics) throws MqttException {
		if (mConnection != null) {
			mConnection.unSubscribeToTopic(topics);
		}
	}

	private void startKeepAlives() {
		PendingIntent pi = PendingIntentFactory.createPendingIntent(this,
				ACTION_KEEPALIVE);
		log("startKeepAlives");
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Uses wall-clock time with RTC_WAKEUP, so the keep-alive wakes the device every 5
		// minutes, with the first tick 5 minutes from now.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL,
				pi);

	}

	private void stopKeepAlives() {
		PendingIntent pi = PendingIntentFactory.createPendingIntent(this,
				ACTION_KEEPALIVE);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * Backs off while failures keep coming soon after startTime. With a stored 30000 and an
	 * elapsed time of 10000, the wait becomes min(120000, 300000) = 120000. The next quick failure
	 * gives min(480000, 300000) = 300000. Once the elapsed time reaches the stored interval, the
	 * wait drops back to 30000.
	 */
	public void scheduleReconnect(long startTime) {
		// 得到之前的等待间隔
		long interval = mPrefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL);

		// Calculate the elapsed time since the start
		long now = System.currentTimeMillis();
		// startTime is mStartTime, which is reset each time an MQTTConnection is constructed, so
		// the elapsed time is measured from the latest connection attempt.
		long elapsed = now - startTime;

		// Set an appropriate interval based on the elapsed time since start
		// 重新连接
		if (elapsed < interval) {
			interval = Math.min(interval * 4, MAXIMUM_RETRY_INTERVAL);
		} else {
			interval = INITIAL_RETRY_INTERVAL;
		}
		log("Rescheduling connection in " + interval + "ms.");

		// Save the new internval
		mPrefs.edit().putLong(PREF_RETRY, interval).commit();

		// 创建一个intent，触发任务
		PendingIntent pi = PendingIntentFactory.createPendingIntent(this,
				ACTION_RECONNECT);
		// Schedule the alarm.
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The new interval is saved even when the service is stopped, but the alarm is only armed
		// while it is started.
		if (mStarted == true) {
			alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
		}
	}

	/**
	 * Cancelling works because PendingIntentFactory rebuilds a PendingIntent equal to the
	 * scheduled one: same class, action and request code.
	 */
	public void cancelReconnect() {
		PendingIntent pi = PendingIntentFactory.createPendingIntent(this,
				ACTION_RECONNECT);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	private synchronized void reconnectIfNecessary() {
		// Skips the reconnect when a connection object still exists, even one that is not
		// connected. keepAlive and the failure paths null it first.
		if (mStarted == true && mConnection == null) {
			log("Reconnecting...");
			connect();
		}
	}

	/**
	 * Wraps one MqttClient and receives its callbacks on the client's threads. The service's
	 * mConnection points to at most one instance at a time, and older instances clear that
	 * reference only through clearIfCurrent or connectionLost.
	 */
	private class MQTTConnection implements MqttCallback {
		MqttClient client = null;

		/***
		 * mqtt客户端连接线程
		 * 
		 * @param brokerHostName
		 * @param initTopic
		 * @throws MqttException
		 */
		public MQTTConnection(String brokerHostName, final String[] initTopic)
				throws MqttException {
			// Create connection spec
			String clientID = mPrefs.getString(PREF_DEVICE_ID, "");
			String mqttConnSpec = "tcp://" + MQTT_HOST + ":"
					+ MQTT_BROKER_PORT_NUM;
			Logger2.logInfo("PushService", "uri = " + mqttConnSpec);
			Logger2.logInfo("PushService", "clientID = " + clientID);
			// Create the client
			client = new MqttClient(mqttConnSpec, clientID, MQTT_PERSISTENCE);
			client.setCallback(this);
			final MqttConnectOptions conOptions = new MqttConnectOptions();
			conOptions.setCleanSession(CLEAN_SESSION);
			conOptions.setConnectionTimeout(CONNECTION_TIMEOUT);
			conOptions.setKeepAliveInterval(KEEP_ALIVE);
			// If the client drops without a clean disconnect, the broker publishes this text on
			// "LastWillTopic" at QoS 1, not retained.
			conOptions.setWill(client.getTopic("LastWillTopic"),
					"the client will stop !".getBytes(), 1, false);
			conOptions.setUserName(USER_NAME);
			conOptions.setPassword(PASSWORD.toCharArray());
			Logger2.logInfo("PushService", "name = " + USER_NAME);
			// Connect to the broker
			Runnable r = new Runnable() {

				// Connects and then subscribes to the initial topics on the worker thread. Success
				// is posted before subscribing, so a later subscription failure ends as an
				// uncaught exception logged by runThread.
				public void run() {
					try {
						client.connect(conOptions);
						sendMessage(PushService.MQTT_CONNECT_SUCCESS);
						subscribeToTopic(initTopic);
					} catch (MqttSecurityException e) {
						sendMessage(PushService.MQTT_CONNECT_FALSE);
						clearIfCurrent();
					} catch (MqttException e) {
						sendMessage(PushService.MQTT_CONNECT_FALSE);
						clearIfCurrent();
					}
				}
			};
			// The constructor returns immediately. The caller gets a connection whose isConnected
			// stays false until this thread finishes connecting.
			runThread(r);

			// Resets the backoff reference point, so the elapsed time counts from this connection
			// attempt.
			mStartTime = System.currentTimeMillis();
			// Start keep-alive alarms using the Alarm Service
			startKeepAlives();
		}

		private void clearIfCurrent() {
			synchronized (PushService.this) {
				// Compares against this instance so that a late failure from an older connection
				// cannot clear a newer one. It locks the service monitor that the synchronized
				// methods also use.
				if (mConnection == MQTTConnection.this) {
					mConnection = null;
				}
			}
		}

		public boolean isConnected() {
			return client.isConnected();
		}

		/**
		 * The keep-alive alarm is cancelled at once, while the blocking disconnect runs on its own
		 * thread. A failure there is only reported as MQTT_DISCONNECT, which the handler ignores.
		 */
		public void disconnect() {
			stopKeepAlives();
			Runnable r = new Runnable() {
				public void run() {
					try {
						client.disconnect();
					} catch (MqttPersistenceException e) {
						sendMessage(MQTT_DISCONNECT);
					} catch (MqttException e) {
						sendMessage(MQTT_DISCONNECT);
					}
				}
			};

			runThread(r);
		}

		public void subscribeToTopic(String[] topicName) throws MqttException {
			if (client != null && client.isConnected()) {
				log("start to subscribeToTopic");
				String[] topics = generateTopics(topicName);
				// Every topic gets the same QoS, so the two arrays passed to subscribe always have
				// the same length.
				int[] qos = new int[topics.length];
				for (int i = 0; i < qos.length; i++) {
					qos[i] = MQTT_BROKER_QOS;
				}
				client.subscribe(topics, qos);
				sendMessage(MQTT_SUB_SUCCESS);
			} else {
				log("Connection errorNo connection");
			}
		}

		private String[] generateTopics(String[] topicName) {
			return topicName;
		}

		public void unSubscribeToTopic(String[] topicName) throws MqttException {
			if (client != null && client.isConnected()) {
				log("start to unSubscribeToTopic");
				String[] topics = generateTopics(topicName);
				log("Connection is " + client.isConnected());
				client.unsubscribe(topics);
				sendMessage(PushService.MQTT_UNSUB_SUCCESS);
			} else {
				log("Connection errorNo connection");
			}
		}

		/**
		 * Called through the service's subcribeToTopic, so the keep-alive is a subscription to
		 * "/keepalive" on whichever connection is current.
		 */
		public void sendKeepAlive() throws MqttException {
			log("Sending keep alive");
			// subscribe to a keep-alive topic
			subcribeToTopic(new String[] { "/keepalive" });
		}

		/**
		 * The keep-alive alarm is stopped and the reference dropped. The failure code is posted
		 * only while the persisted started flag is true, and the handler turns it into a scheduled
		 * reconnect.
		 */
		public void connectionLost(Throwable cause) {
			log("Loss of connection connection downed");
			stopKeepAlives();
			mConnection = null;
			if (wasStarted() == true) {
				sendMessage(MQTT_CONNECT_FALSE);
			}
		}

		public void deliveryComplete(MqttDeliveryToken token) {

		}

		public void messageArrived(MqttTopic topicName, MqttMessage message)
				throws Exception {
			// The payload bytes are read as UTF-8 text. showNotification then treats that text as
			// Base64 before parsing it.
			showNotification(new String(message.getPayload(), "utf-8"));
		}
	}

	private static class PushServiceFactory {

		public static Intent createIntent(Context ctx) {

			// An explicit intent aimed at this service, used for every action helper.
			return new Intent(ctx, PushService.class);

		}

	}

	private static class PendingIntentFactory {
		public static PendingIntent createPendingIntent(Context context,
				String action) {

			Intent i = new Intent();

			i.setClass(context, PushService.class);

			i.setAction(action);

			// Request code 0 plus the action string identify each alarm. Scheduling the same
			// action again replaces the earlier alarm instead of adding a second one.
			PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

			return pi;

		}

	}

	private void runThread(Runnable r) {
		Thread thread = new Thread(r);
		thread.start();
		// The handler only logs the exception message, so an exception thrown by the runnable does
		// not crash the process.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				log("UncaughtExcept = " + ex.getMessage());
			}
		});
	}

	/***
	 * 发送消息到Handler
	 * 
	 * @param msg
	 *            消息类型
	 */
	private void sendMessage(int msg) {
		// Message.obtain reuses pooled messages. Only what is set, so handler cases that read obj
		// receive null from this path.
		Message m = Message.obtain();
		m.what = msg;
		mHandler.sendMessage(m);
	}

	/**
	 * Any exception, including a Base64 or parse failure, is caught and printed, and no
	 * notification is shown.
	 */
	private void showNotification(String text) {
		try {
			text = new String(Base64.decode(text, Base64.DEFAULT));
			// A null bean means no notification, no counter updates and no broadcast.
			PushBean data = PushBean.getBean(text);
			Logger2.logInfo("PushService", data + "------------text:" + text);
			if (data != null) {
				Notification n = new Notification();

				n.flags |= Notification.FLAG_SHOW_LIGHTS;

				n.flags |= Notification.FLAG_AUTO_CANCEL;

				n.defaults = Notification.DEFAULT_ALL;

				n.icon = R.drawable.ic_launcher;

				n.when = System.currentTimeMillis();
				// A numeric url becomes the notification ID, so a repeated ID replaces the earlier
				// notification. Otherwise the ID is the last three digits of the timestamp: when
				// ending in ...1234567 gives 567.
				int id;
				try {
					id = Integer.parseInt(data.url);
				} catch (Exception e) {
					id = (int) (n.when % 1000);
				}
				Intent intent = null;
				// A url of exactly "0" opens MsgActivity with the message id. Any other value,
				// including null, opens NewsPagerActivity with the url as docid. Each route
				// increments its own counter in preferences, and this happens even when the rate
				// limit later suppresses the notification.
				if (!"0".equals(data.url)) {
					intent = new Intent(this, NewsPagerActivity.class);
					intent.putExtra("docid", data.url);
					intent.putExtra("type", data.type);
					intent.putExtra("nc", true);
					int pushCount = PreferenceUtils.getInt(this,
							"sp_key_push_count");
					pushCount++;
					PreferenceUtils.putInt(this,
							"sp_key_push_count", pushCount);
				}
				else {
					intent = new Intent(this, MsgActivity.class);
					intent.putExtra("id", data.id);
					intent.putExtra("type", data.type);
					intent.putExtra("nc", true);
					int pushCount = PreferenceUtils.getInt(this,
							"sp_key_pmsg_count");
					pushCount++;
					PreferenceUtils.putInt(this,
							"sp_key_pmsg_count", pushCount);
				}
				if (intent != null) {
					long time = System.currentTimeMillis();
					// The window starts at the first message and lasts 120000 ms. Messages at t=0,
					// 30 s and 60 s are shown, a fourth one at 90 s raises msgCount to 4 and is
					// suppressed, and a message at 130 s opens a new window.
					if (firstTime == 0 || time-firstTime > WAITTIME) {
						firstTime = time;
						msgCount = 1;
					}else {
						msgCount++;
					}
					// At most 3 notifications within the waiting window
					if (msgCount <= 3) {
						// A unique action makes each intent differ in filterEquals, so
						// PendingIntents for different messages stay distinct even when they share
						// a request code.
						intent.setAction("" + System.currentTimeMillis());
						PendingIntent pi = PendingIntent.getActivity(this, id,
								intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						n.contentIntent = pi;
						n.extras.putCharSequence(Notification.EXTRA_TITLE, data.title);
						n.extras.putCharSequence(Notification.EXTRA_TEXT, data.contents);
						mNotifMan.notify(id, n);
						Intent intentBroadcast = new Intent();
						intentBroadcast.setAction("action_push_count_update");
						// The broadcast is sent only when a notification is actually posted, not
						// for suppressed messages.
						sendBroadcast(intentBroadcast);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if we are online
	 * 
	 * @return
	 */
	private boolean isNetworkAvailable() {
		// Returns null when there is no active network, which counts as offline.
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		if (info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
