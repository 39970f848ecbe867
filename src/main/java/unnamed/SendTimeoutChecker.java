package unnamed;

import com.cmcc.aoe.AoeService;

/** 每秒清除上行队列中过期未发的消息；过期的POST以失败回复应用 */
public final class SendTimeoutChecker implements Runnable {
	private AoeService service;
	private volatile boolean running;

	public SendTimeoutChecker(AoeService service) {
		this.service = service;
	}

	public final void start() {
		running = true;
		new Thread(this).start();
	}

	public final void stop() {
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			SentTimeoutChecker.failPosts(service, AoeStateMachine.upQueue.removeExpired(System.currentTimeMillis()));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
