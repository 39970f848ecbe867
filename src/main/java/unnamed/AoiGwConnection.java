/*
 * Runs the long-lived gateway connection on SocketConnectionBase. Once connected, it files a "reg"
 * task, sends REG, sets a 30-second registration timeout alarm, and then starts the repeating
 * heartbeat alarm. Disconnecting drops the reg task and cancels its alarm. Each alarm is tracked
 * through a PendingIntent field, so the cancel methods only act once this instance has set one.
 * The static instance field points at the most recently constructed connection.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.aop.protocol.message.ActMessage;
import com.c.a.a.b.trace.SeqCounter;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

/**
 * 长连接网关连接：连接后发送REG并启动心跳闹钟；REG应答、推送与上行消息的应答由
 * LongIpPushMessageProcessor 处理。
 */
public final class AoiGwConnection extends SocketConnectionBase {
	public static AoiGwConnection instance;

	public Context context2;
	public PendingIntent unHeartIntent;
	public AlarmManager unHeartAlarm;
	/** 心跳应答超时（毫秒） */
	public long unHeartInterval = 60000L;

	private PendingIntent heartIntent;
	private PendingIntent regIntent;

	public AoiGwConnection(SocketEvents listener, Context context) {
		super(listener, context);
		this.context2 = context;
		// Packets read on this connection go to this processor, which is given a back reference to
		// the connection.
		this.packetProcessor = new LongIpPushMessageProcessor(this);
		instance = this;
	}

	/**
	 * Passes false where PasskeyConnection, the SSL connection, passes true.
	 */
	public final boolean connect(String host, int port) {
		return connect(host, port, false);
	}

	@Override
	protected final void prepare() {
		WatchDog.registerThread(Thread.currentThread(), ThreadType.EAoiGwConnection);
	}

	@Override
	protected final void connect() {
		// REG is sent before the heartbeat alarm is started; startHeartbeat reads the interval
		// from settings on each call.
		register();
		startHeartbeat();
	}

	@Override
	protected final void onDisconnected() {
		unregister();
	}

	/** 以本应用号发送REG，登记"reg"任务并设置注册超时闹钟 */
	public final void register() {
		AoeMessage task = new AoeMessage();
		task.setAppId(AoeUtil.getAppId(context));
		task.setType("reg");
		task.setPackageName(context.getPackageName());
		task.setSequence(String.valueOf(SeqCounter.next()));
		task.setTimestamp(AoeUtil.getTimestamp());
		// filed before the REG goes out, so a fast REGRSP finds it to clear
		AppRegistry.getInstance(context).removeTask("reg");
		// add only inserts, so the removeTask just above keeps at most one "reg" row from this
		// path.
		AppRegistry.getInstance(context).add(task);
		try {
			writePacket(MessageBuilder.buildMessage(task, context), 3000);
		} catch (AoeException e) {
			AoeLog.info("AoiGwConnection", "send REG failed " + e.getMessage());
			// A failed write undoes the task, and returning here means no timeout alarm is set for
			// a REG that never went out.
			AppRegistry.getInstance(context).removeTask("reg");
			return;
		}
		Intent intent = new Intent("com.leadtone.aoe.prod.wakeupsys.allregtimeout");
		intent.putExtra("com.leadtone.aoe.prod.wakeupsys.allregtimeout", "reg");
		// With request code 0 and no flags, getBroadcast returns the same PendingIntent for an
		// equal intent, so setting it again replaces the earlier alarm.
		regIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000L, regIntent);
	}

	/** 放弃进行中的注册 */
	public final void unregister() {
		AppRegistry.getInstance(context).removeTask("reg");
		cancelUnRegister();
	}

	public final void send(ActMessage heart) {
		try {
			writePacket(heart, 3000);
		} catch (AoeException e) {
			AoeLog.info("AoiGwConnection", "send ACT failed " + e.getMessage());
		}
	}

	/** 按REG应答中的心跳间隔（秒，缺省300）重复触发 com.leadtone.aoe.prod.wakeupsys */
	public final void startHeartbeat() {
		// Settings hold seconds, so a stored 300 becomes 300000 ms, and a stored 0 or a negative
		// value falls back to 300000.
		long interval = AoeSettings.getHeartbeatInterval(context) * 1000L;
		if (interval <= 0) {
			interval = 300000L;
		}
		// Cancels any earlier heartbeat alarm first, so only one repeating alarm is active.
		stopHeartbeat();
		Intent intent = new Intent("com.leadtone.aoe.prod.wakeupsys");
		intent.putExtra("com.leadtone.aoe.prod.wakeupsys", AoeUtil.getAppId(context));
		heartIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + interval, interval, heartIntent);
	}

	public final void stopHeartbeat() {
		if (heartIntent != null) {
			alarmManager().cancel(heartIntent);
		}
	}

	public final void cancelUnHeartbeat() {
		// Both fields are public and set outside this class; until both are set, this does
		// nothing.
		if (unHeartAlarm != null && unHeartIntent != null) {
			unHeartAlarm.cancel(unHeartIntent);
		}
	}

	public final void cancelUnRegister() {
		if (regIntent != null) {
			alarmManager().cancel(regIntent);
		}
	}

	public final void onHeartbeatTimeout() {
		cancelUnHeartbeat();
	}

	public final void onAllRegTimeout() {
		cancelUnRegister();
	}

	/** 服务器发来BYE后停止心跳 */
	public final void onConnectionClosed() {
		stopHeartbeat();
		cancelUnHeartbeat();
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
