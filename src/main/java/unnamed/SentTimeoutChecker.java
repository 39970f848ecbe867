/*
 * A background loop that, about once a second, takes expired entries from the source given by
 * removeExpired. For each POST task among them, it reports a failure to the owning app. Subclasses
 * change only that source.
 */
package unnamed;

import android.os.RemoteException;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.logging.AoeLog;

import java.util.List;

/** 每秒清除待应答表中超时未获应答的消息；超时的POST以失败回复应用 */
public class SentTimeoutChecker implements Runnable {
	private AoeService service;
	/**
	 * volatile, so a stop() from another thread is seen at the loop's next check.
	 */
	private volatile boolean running;

	public SentTimeoutChecker(AoeService service) {
		this.service = service;
	}

	public final void start() {
		running = true;
		// Each call starts a new thread, so two calls run two loops.
		new Thread(this).start();
	}

	public final void stop() {
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			failPosts(service, removeExpired(System.currentTimeMillis()));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the loop at once, whatever running holds.
				return;
			}
		}
	}

	List<ReportMessage> removeExpired(long now) {
		return AoeStateMachine.pendingTasks.removeExpired(now);
	}

	private static void failPosts(AoeService service, List<ReportMessage> expired) {
		for (ReportMessage r : expired) {
			AoeLog.info("TimeoutChecker", "message time out, key:" + r.key);
			if (r.aoeMessage != null && "post".equals(r.aoeMessage.getType())) {
				try {
					AoeUtil.handlePostResult(AoeService.getContext(service), r.aoeMessage.getAppId(),
							"POSTFAILD", r.aoeMessage.getContent(), null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
