/*
 * Runs as an Android service that accepts AoeMessage requests from bound clients and from start
 * intents, and queues them as ReportMessages on AoeStateMachine.upQueue. It also owns three server
 * connections (DNS registration, pass key and long-IP gateway), the UpMsgSender timer and the
 * StatusMachineChecker session. It shares state with other classes through public static flags and
 * through AoeStateMachine.connectionState. The static accessors take the service as an argument so
 * that helper classes can reach its private fields. onCreate clears stored tasks and data and
 * starts ServiceStartTask. onDestroy stops the checkers, cancels alarms and kills the process.
 */
package com.cmcc.aoe;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.Time;

import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.logging.AoeLog;
import com.cmcc.aoe.receiver.WakeUpSysReceiver;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import unnamed.AoeApp;
import unnamed.AoeDataStore;
import unnamed.AoeBroadcastReceiver;
import unnamed.AoeMessage;
import unnamed.AoeStateMachine;
import unnamed.AoeUtil;
import unnamed.AoiGwConnection;
import unnamed.AppCredentials;
import unnamed.AppRegistry;
import unnamed.BuildConstants;
import unnamed.BusinessStatus;
import unnamed.ChannelFactory;
import unnamed.ConnectionState;
import unnamed.DnsRegConnection;
import unnamed.EnvironmentConfig;
import unnamed.MessageBuilder;
import unnamed.NetworkChangeHandler;
import unnamed.PasskeyConnection;
import unnamed.PushMessage;
import unnamed.ReportMessage;
import unnamed.SendTimeoutChecker;
import unnamed.SentTimeoutChecker;
import unnamed.ServiceMessageHandler;
import unnamed.ServiceStartTask;
import unnamed.SocketState;
import unnamed.StatusMachineChecker;
import unnamed.SystemUtil;
import unnamed.UpMsgSender;
import unnamed.WatchDogListener;

/**
 * The WatchDogListener callbacks rebuild connections after a thread error and restart the
 * up-message sender or the heartbeat when they expire.
 */
public class AoeService extends Service implements WatchDogListener {
	public static final HashMap<String, Messenger> appMessengers = new HashMap<String, Messenger>();
	
	public static int dnsSleepHour;
	public static int dnsSleepMinute;
	public static int dnsSleepDay;
	/**
	 * onCreate sets the log times randomly: earlyLogHour to 11 or 12, lateLogHour to 22 or 23, and
	 * logMinute to 0–59.
	 */
	public static int earlyLogHour;
	public static int lateLogHour;
	public static int dnsSleepMonth;
	public static int logMinute;
	
	/**
	 * Incremented once for each queued message; its text form becomes both the key and the
	 * sequence of the ReportMessage.
	 */
	private static int sequence = 0;
	private static MessageBuilder helper = new MessageBuilder();
	
	private Messenger messenger;
	private DnsRegConnection dnsPusher;
	private PasskeyConnection sslPusher;
	private AoiGwConnection longIpPusher;
	private UpMsgSender timer;
	private SendTimeoutChecker sendTimeoutChecker;
	private SentTimeoutChecker sentTimeoutChecker;
	private StatusMachineChecker session;
	private BroadcastReceiver receiver;
	private SimpleDateFormat dateFormat;
	/**
	 * When either sleep flag is set, handleMessage queues messages without the
	 * server-configuration check in checkPostFailed.
	 */
	public static boolean dnsSleeping;
	private boolean networkReady;
	public static boolean passKeySleeping;
	public static boolean gwStopped;
	public static String gwStopTime;
	public Time currentTime;
	public Handler handler;
	private Context context;
	
	
	public AoeService() {
		super();
		// context is only assigned in onCreate, so it is still null while these objects are built.
		currentTime = new Time();
		handler = new NetworkChangeHandler(this);
		receiver = new AoeBroadcastReceiver(this);
		dateFormat = new SimpleDateFormat("yyyyMMddHH");
		// onBind hands out this messenger's binder, so messages from bound clients arrive at
		// ServiceMessageHandler.
		messenger = new Messenger(new ServiceMessageHandler(this, (byte) 0));
	}
	
	public static Context getContext(AoeService service) {
		return service.context;
	}
	/**
	 * Builds the same yyyyMMddHH shape as dateFormat. Time.month is zero-based, hence the +1:
	 * month 0, day 5 and hour 7 append "01", "05" and "07" after the year.
	 */
	public static String formatTime(Time time) {
		String month = time.month + 1 < 10 ? "0" + (time.month + 1) : "" + (time.month + 1);
		String day = time.monthDay < 10 ? "0" + time.monthDay : "" + time.monthDay;
		String hour = time.hour < 10 ? "0" + time.hour : "" + time.hour;
		return new StringBuilder(String.valueOf(time.year)).append(month).append(day).append(hour).toString();
	}
	
	/**
	 * Checks run in a fixed order: a full up-queue rejects with MSG_UP_FULL, then reg handling,
	 * then the network check, then queuing.
	 */
	private synchronized void handleMessage(AoeMessage message) {
		if (AoeStateMachine.upQueue.isFull()) {
			try {
				AoeUtil.handlePostResult(context, message.getAppId(), "MSG_UP_FULL",
					message.getContent(), null);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
			return;
		}
		if ("reg".equals(message.getType())) {
			// A reg for an app already in the up-queue or in pendingTasks is dropped without any
			// reply.
			if (AoeStateMachine.upQueue.contains(message.getAppId()) 
					|| AoeStateMachine.pendingTasks.contains(message.getAppId())) {
				return;
			}
			// an app that already holds a token gets it again together with its stored notifications
			AoeApp app = AoeUtil.getInstance(context).findByAppId(message.getAppId());
			// An empty token counts as no token, so that registration goes on to the network path.
			if (app != null && app.getToken() != null && !app.getToken().equals("")) {
				try {
					AoeUtil.sendToken(context, app.getAppId(), "reg",
						app.getToken(), app.getExtraData());
					// Stored data for the app is deleted only after sendToken succeeds; on
					// RemoteException the token is saved with saveAndWakeup instead.
					AoeDataStore.getInstance(context)
						.deleteByAppId(app.getAppId());
				} catch (RemoteException ex) {
					AoeUtil.saveAndWakeup(context, app.getAppId(),
						"reg", app.getToken().getBytes(),
						null, null, null, app.getExtraData());
					ex.printStackTrace();
				}
				// Only stored pushes of type notiResp are re-delivered. Each one is deleted by id
				// on success or saved again on failure. Other types stay in the store.
				List list = AoeDataStore.getInstance(context).getPushMessages(message.getAppId());
				if (list.size() > 0) {
					PushMessage push;
					for (Iterator<PushMessage> iterator = list.iterator(); iterator.hasNext();) {
						push = iterator.next();
						if ("notiResp".equals(push.getMessageType())) {
							try {
								AoeUtil.sendPushMessage(context,
									app.getAppId(),
									Integer.parseInt(push.getPushType()),
									push.getPushProperty(),
									"notiResp",
									push.getData(),
									push.getMsgId(),
									push.getTaskId());
								AoeDataStore.getInstance(context).deleteById(push.getId());
							} catch (RemoteException ex) {
								AoeUtil.saveAndWakeup(context,
									app.getAppId(),
									"notiResp",
									push.getData(),
									push.getPushProperty(),
									push.getPushType(),
									push.getMsgId(),
									push.getTaskId());
								ex.printStackTrace();
							}
						}
					}
				}
				// Returning here keeps a token holder's reg from also being queued to the server.
				return;
			}
		}
		if (!AoeUtil.isNetworkConnected(context)) {
			try {
				AoeUtil.handlePostResult(context, message.getAppId(), "NO_NETWORK",
					message.getContent(), null);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		} else if (!dnsSleeping && !passKeySleeping ? !checkPostFailed(message) : true) {
			// A disconnected socket triggers a reconnect only for post messages, and the message
			// is still queued.
			if (AoeStateMachine.connectionState.getStatus().getSocketState() == SocketState.AOE_SOCK_DISCONNECTED
					&& "post".equals(message.getType())) {
				session.reconnect();
			}
			// The first queued message gets sequence "1", the next "2", and so on.
			sequence++;
			message.setSequence(String.valueOf(sequence));
			ReportMessage recode = new ReportMessage();
			recode.key = message.getSequence();
			recode.sequence = message.getSequence();
			recode.aoeMessage = message;
			recode.message = helper.buildMessage(message, context);
			AoeStateMachine.upQueue.add(recode);
		}
	}
	
	public static void setSendTimeoutChecker(AoeService service, SendTimeoutChecker task) {
		service.sendTimeoutChecker = task;
	}
	public static void setSentTimeoutChecker(AoeService service, SentTimeoutChecker task) {
		service.sentTimeoutChecker = task;
	}
	public static void dispatchMessage(AoeService service, AoeMessage message) {
		service.handleMessage(message);
	}
	
	public static AoiGwConnection getLongIpPusher(
		AoeService service) {
		return service.longIpPusher;
	}
	/**
	 * Returns true only for a post message when the server address, port or password is missing,
	 * after reporting POSTFAILD to the app. Every other type returns false even when the
	 * configuration is incomplete.
	 */
	private boolean checkPostFailed(AoeMessage message) {
		boolean status = false;
		AppCredentials config = AoeSettings.getServerConfig(context);
		String serverHost = config.address;
		String longIpPort = config.port;
		if (serverHost == null || longIpPort == null
				|| AoeSettings.getServerPassword(context) == null) {
			if ("post".equals(message.getType())) {
				try {
					AoeUtil.handlePostResult(context, message.getAppId(),
						"POSTFAILD", message.getContent(), null);
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
				status = true;
			}
		}
		return status;
	}
	
	public static boolean isNetworkReady(AoeService service) {
		return service.networkReady;
	}
	
	public static void clearNetworkReady(AoeService service) {
		service.networkReady = false;
	}
	public static StatusMachineChecker getSession(
		AoeService service) {
		return service.session;
	}
	public static SimpleDateFormat getDateFormat(
		AoeService service) {
		return service.dateFormat;
	}
	public static void registerReceivers(AoeService service) {
		// networkReady becomes true as soon as the receivers are registered; clearNetworkReady is
		// the only shown code that sets it back to false.
		service.networkReady = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.leadtone.aoe.sms.reconnection");
		filter.addAction("com.leadtone.aoe.nocard.sleep.closed");
		filter.addAction("com.leadtone.aoe.prod.wakeupsys.timeout");
		filter.addAction("com.leadtone.aoe.prod.wakeupsys.allregtimeout");
		filter.addAction("com.leadtone.aoe.dns.sleep");
		filter.addAction("com.leadtone.aoe.pass.sleep");
		filter.addAction("com.leadtone.aoe.sendMessage");
		//注：android.intent.action.TIME_TICK 每分钟变化的广播
		filter.addAction("android.intent.action.TIME_TICK");
		// 2147483647 is Integer.MAX_VALUE, the highest priority a filter can be given.
		filter.setPriority(2147483647);
		filter.addAction("com.leadtone.aoe.package.connect");
		filter.addAction("com.leadtone.aoe.user.present.connect");
		service.registerReceiver(service.receiver, filter);
		IntentFilter wakeupFilter = new IntentFilter();
		wakeupFilter.addAction("com.leadtone.aoe.prod.wakeupsys");
		wakeupFilter.addAction("com.leadtone.aoe.nocard.sleep");
		// The wake-up and business receivers are new instances that are not kept in fields, unlike
		// the main receiver.
		service.registerReceiver(new WakeUpSysReceiver(),
			wakeupFilter);
		IntentFilter businessFilter = new IntentFilter();
		businessFilter.addAction("com.cmcc.aoe.business.report");
		service.registerReceiver(new BusinessReceiver(),
			businessFilter);
	}
	public static SendTimeoutChecker getSendTimeoutChecker(
		AoeService service) {
		return service.sendTimeoutChecker;
	}
	public static SentTimeoutChecker getSentTimeoutChecker(
		AoeService service) {
		return service.sentTimeoutChecker;
	}
	public static void noop() {}
	private synchronized void noopPrivate() {
	}
	
	/**
	 * The session is removed from the shared connections list while holding that list's lock, then
	 * the field is cleared.
	 */
	private synchronized void releaseSession() {
		if (session != null) {
			ConnectionState state = AoeStateMachine.connectionState;
			StatusMachineChecker task = session;
			synchronized (state.connections) {
				state.connections.remove(task);
			}
			session = null;
		}
	}
	/**
	 * Stops sending but keeps the reference; startTimer replaces it.
	 */
	private synchronized void stopTimer() {
		if (timer != null) {
			timer.stopSending();
		}
	}
	
	/**
	 * Releases the session and stops both timeout checkers. The connections themselves are left as
	 * they are.
	 */
	private synchronized void stopAll() {
		releaseSession();
		noopPrivate();
		if (sendTimeoutChecker != null) {
			sendTimeoutChecker.stop();
		}
		if (sentTimeoutChecker != null) {
			sentTimeoutChecker.stop();
		}
	}
	
	@Override
	public final void onThreadError() {
		// Clears every entry in the shared connections list, not just this service's session.
		ConnectionState state = AoeStateMachine.connectionState;
		synchronized (state.connections) {
			state.connections.clear();
		}
		if (session != null) {
			session = null;
		}
		if (dnsPusher != null) {
			dnsPusher.closeConnection();
			dnsPusher = null;
		}
		if (sslPusher != null) {
			sslPusher.closeConnection();
			sslPusher = null;
		}
		if (longIpPusher != null) {
			longIpPusher.closeConnection();
			longIpPusher = null;
		}
		if (timer != null) {
			timer.stopSending();
			timer = null;
		}
		// resetSession marks the service as running; the lines after it then replace that status
		// with the current network availability.
		resetSession();
		if (AoeUtil.isNetworkConnected(context)) {
			AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.NETWORK_AVAILABLE);
		} else{
			AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.NETWORK_NOT_AVAILABLE);
		}
	}
	@Override
    public final void onUpMsgSenderExpired() {
        // Goes through startTimer, so the old sender is stopped before a new one starts.
        startTimer();
    }

    @Override
    public final void onHeartBeaterExpired() {
        if (longIpPusher != null) {
            longIpPusher.startHeartbeat();
        }
    }
	/**
	 * While holding state.state, this resets and restarts the state machine, marks it not run and
	 * clears history. It then swaps in a new StatusMachineChecker, registers it in connections and
	 * marks the service as running. It uses context, so it needs onCreate to have run first.
	 */
	public final void resetSession() {
        ConnectionState state = AoeStateMachine.connectionState;
        synchronized (state.state) {
            synchronized (state.state) {
                state.state.reset();
            }
            synchronized (state.state) {
                state.state.start();
            }
            state.state.setServiceStatus(BusinessStatus.AOE_SERVICE_NOT_RUNNED);
            synchronized (state.history) {
                state.history.clear();
            }
        }
        releaseSession();
        session = new StatusMachineChecker(context, this);
        state = AoeStateMachine.connectionState;
        StatusMachineChecker task = session;
        synchronized (state.connections) {
            state.connections.add(task);
        }
        AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOE_SERVICE_RUNNED);
    }
	/**
	 * Closes any previous DNS connection, then connects using the stored address and port. Either
	 * value, when missing, falls back to the current environment's default.
	 */
	public final synchronized void startDns() {
		stopDns();
		String dnsIp = AoeSettings.getDnsIp(context);
		int port;
		// without a stored address the defaults of the current environment are used
		if (dnsIp == null) {
			// The environment index selects the host; indexes outside 1–5 fall back to the same
			// host as case 1.
			switch (SystemUtil.getEnvIndexes()[EnvironmentConfig.currentEnv.ordinal()]) {
			case 1:
				dnsIp = "203.0.113.10";
			break;
			case 2:
				dnsIp = "test.push.example";
				break;
			case 3:
				dnsIp = "gateway.push.example";
				break;
			case 4:
				dnsIp = "dns.push.example";
				break;
			case 5:
				dnsIp = "192.168.6.187";
				break;
			default:
				dnsIp = "203.0.113.10";
			}
		}
		String portStr = AoeSettings.getDnsPort(context);
		if (portStr == null) {
			switch (SystemUtil.getEnvIndexes()[EnvironmentConfig.currentEnv.ordinal()]) {
			case 1:
				port = BuildConstants.dnsPortLeadtoneOnline;
				break;
			case 2:
				port = BuildConstants.dnsPortLeadtoneTest;
				break;
			case 3:
				port = BuildConstants.dnsPortLeadtoneDev;
				break;
			case 4:
				port = BuildConstants.dnsPortCmcc;
				break;
			case 5:
				port = BuildConstants.dnsPortLeadtoneTestNew;
				break;
			default:
				port = BuildConstants.dnsPortLeadtoneOnline;
			}
		} else {
			// A stored port that is not a number throws NumberFormatException.
			port = Integer.valueOf(portStr);
		}
		AoeLog.info("AoeService", "DNS IP is:" + dnsIp);
		AoeLog.info("AoeService", "DNS Port is:" + portStr);
		dnsPusher = new DnsRegConnection(new ChannelFactory(), context);
		dnsPusher.connect(dnsIp, port);
	}
	public final synchronized void restartDns() {
		if (dnsPusher != null) {
			dnsPusher.startSmsRegister();
		}
	}
	/**
	 * Closes the connection but keeps the reference, unlike stopSsl, which sets it to null.
	 */
	public final synchronized void stopDns() {
		if (dnsPusher != null) {
			dnsPusher.closeConnection();
		}
	}
	public final synchronized void startSsl() {
		stopSsl();
		AppCredentials credentials = AoeSettings.getServerConfig(context);
		String serverHost = credentials.address;
		// A null or non-numeric sslPort in the stored configuration throws NumberFormatException
		// before any connection is made.
		int sslPort = Integer.valueOf(credentials.sslPort);
		AoeLog.info("AoeService", "SSLPort ip is:" + serverHost);
		AoeLog.info("AoeService", "SSLPort port is:" + sslPort);
		sslPusher = new PasskeyConnection(new ChannelFactory(), context);
		sslPusher.connect(serverHost, sslPort);
	}
	public final synchronized void stopSsl() {
		if (sslPusher != null) {
			sslPusher.closeConnection();
			sslPusher = null;
			AoeLog.info("AoeService", "close pass key getter");
		}
	}
	public final synchronized void startLongIp() {
		stopLongIp();
		AppCredentials info = AoeSettings.getServerConfig(context);
		String serverHost = info.address;
		int longIpPort = Integer.valueOf(info.port);
		try {
			// The address is resolved only for logging; a lookup failure is printed and the
			// connection is still attempted.
			InetAddress address = InetAddress.getByName(serverHost);
			AoeLog.debug("AoeService", "start Thread LongIPPush the InetAddress ip is:" + address);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AoeLog.debug("AoeService", "start Thread LongIPPush the ip is:" + serverHost);
		AoeLog.debug("AoeService", "start Thread LongIPPush the port is:" + longIpPort);
		longIpPusher = new AoiGwConnection(new ChannelFactory(), context);
		longIpPusher.connect(serverHost, longIpPort);
	}
	public final synchronized void stopLongIp() {
		if (longIpPusher != null) {
			longIpPusher.closeConnection();
		}
	}
	/**
	 * The new sender takes whatever longIpPusher holds at call time, which is null before
	 * startLongIp or after onThreadError.
	 */
	public final synchronized void startTimer() {
		stopTimer();
		timer = new UpMsgSender(longIpPusher);
		timer.start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Random random = new Random();
		lateLogHour = 22 + random.nextInt(2);
		earlyLogHour = 11 + random.nextInt(2);
		logMinute = random.nextInt(60);
		// context must be set before AppRegistry, the data store and ServiceStartTask use it.
		context = this;
		AppRegistry.init(context);
		// Every service start wipes the tasks table and the data store, so no queued work survives
		// into a new process.
		AppRegistry.dbHelper.getWritableDatabase().delete("tasks", null, null); // delete all tasks when the service starts
		AoeDataStore.getInstance(context).clearAll();
		// ServiceStartTask runs with no arguments and receives this service.
		new ServiceStartTask(this).execute(new String[0]);
		AoeLog.info("AoeService", "AoeService on create");
	}
	@Override
	public void onDestroy() {
		// Any exception in the steps below is swallowed, and it also skips killProcess.
		super.onDestroy();
		try {
			stopAll();
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			if (longIpPusher != null) {
				longIpPusher.stopHeartbeat();
				longIpPusher.cancelUnHeartbeat();
				longIpPusher.cancelUnRegister();
			}
			if (session != null) {
				session.cancelNoCardAlarm();
				session.cancelDnsAlarm();
				session.cancelPassKeyAlarm();
			}
			// Ends the whole process, not just this service.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception ex) {

		}
	}
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		String type;
		// A "packageAdd" flag becomes a reg message and any other non-null flag becomes
		// uninstallApp. An intent without a flag does nothing. Both types go through handleMessage
		// like client requests.
		if (intent != null) {
			String flag = intent.getStringExtra("flag");
			if (flag != null) {
				if ("packageAdd".equals(flag)) {
					type = "reg";
				} else{
					type = "uninstallApp";
				}
				String appId = intent.getStringExtra("appId");
				String packageName = intent.getStringExtra("packageName");
				String timestamp = AoeUtil.getTimestamp();
				AoeMessage message = new AoeMessage();
				message.setAppId(appId);
				message.setType(type);
				message.setPackageName(packageName);
				message.setTimestamp(timestamp);
				handleMessage(message);
			}
		}
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
