/*
 * One thread per delivery, so a slow listener doesn't hold up the caller, and deliveries may
 * arrive out of order.
 */
package unnamed;

/** 在自己的线程中把一次状态改变交给一个监听器 */
public final class StatusNotifier extends Thread {
	private SocketStatus status;
	private StatusListener listener;

	public StatusNotifier(SocketStatus status, StatusListener listener) {
		this.status = status;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onStatus(status);
	}
}
