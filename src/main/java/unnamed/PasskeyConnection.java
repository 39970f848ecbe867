/*
 * A second connection type built on the shared base. It connects with SSL, registers its thread
 * with the watchdog, and on connect sends an identity message carrying the device token and a new
 * sequence. It then files a "passkeyreg" task, and disconnecting deletes that task.
 */
package unnamed;

import android.content.Context;

import com.aop.protocol.message.IdMessage;
import com.c.a.a.b.trace.SeqCounter;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

/** passkey连接（SSL）：连接后发送PASS，应答中取得密钥 */
public final class PasskeyConnection extends SocketConnectionBase {

	public PasskeyConnection(SocketEvents listener, Context context) {
		super(listener, context);
		this.packetProcessor = new PasskeyMessageProcessor(this);
	}

	public final boolean connect(String host, int port) {
		return connect(host, port, true);
	}

	@Override
	protected final void prepare() {
		WatchDog.registerThread(Thread.currentThread(), ThreadType.EAoiGwPasskeyGetter);
	}

	@Override
	protected final void connect() {
		IdMessage pass = new IdMessage();
		pass.setClientId(AoeSettings.getDeviceToken(context));
		pass.setSequence(SeqCounter.next());
		try {
			writePacket(pass, 3000);
			// Filed only after the write succeeds, so a failed send leaves no passkeyreg task
			// behind.
			fileTask("passkeyreg");
		} catch (AoeException e) {
			AoeLog.info("PasskeyConnection", "send PASS failed " + e.getMessage());
		}
	}

	@Override
	protected final void onDisconnected() {
		AppRegistry.getInstance(context).removeTask("passkeyreg");
	}
}
