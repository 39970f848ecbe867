package unnamed;

import android.content.Context;
import android.telephony.SmsManager;

import com.c.a.a.b.trace.MsgFactory;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

/** DNS注册连接：连接后发送REG，应答中取得长连接网关地址 */
public final class DnsRegConnection extends SocketConnectionBase {
	/** 本轮DNS注册重试（短信注册）次数，达到6次后进入休眠 */
	public static int smsSendCount = 0;

	public DnsRegConnection(SocketEvents listener, Context context) {
		super(listener, context);
		this.packetProcessor = new DnsMessageProcessor(this);
	}

	public final boolean connect(String host, int port) {
		return connect(host, port, false);
	}

	@Override
	protected final void prepare() {
		WatchDog.registerThread(Thread.currentThread(), ThreadType.EAoiGwInfoGetter);
	}

	@Override
	protected final void connect() {
		String imsi = AoeUtil.getImsi(context);
		// With an unsupported SIM, REG is still sent, but without an IMSI.
		if (!AoeUtil.isSupportedSim(imsi, context)) {
			imsi = null;
		}
		try {
			writePacket(MsgFactory.newMessage(AoeSettings.getDeviceToken(context), imsi), 3000);
			// The task is filed only after the write succeeds, so a failed write leaves no task.
			fileTask("dnsreg");
		} catch (AoeException e) {
			AoeLog.info("DnsRegConnection", "send REG failed " + e.getMessage());
		}
	}

	@Override
	protected final void onDisconnected() {
		// Drops the dnsreg task whenever this connection goes down.
		AppRegistry.getInstance(context).removeTask("dnsreg");
	}

	/** 上次注册失败：有短信号码且SIM受支持时以短信发送终端标识，然后重新注册 */
	public final void startSmsRegister() {
		// Counted even when no SMS is sent.
		smsSendCount++;
		String number = AoeSettings.getMessageNumber(context);
		if (number != null && AoeUtil.isSupportedSim(AoeUtil.getImsi(context), context)) {
			// No sent or delivery callbacks are given, so the outcome is not tracked here.
			SmsManager.getDefault().sendTextMessage(number, null, AoeSettings.getDeviceToken(context), null, null);
		}
		closeConnection();
		// Reconnects to the same host and port without SSL.
		connect(host, port, false);
	}
}
