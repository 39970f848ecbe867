/*
 * Called from a StatusNotifier thread, not the thread that changed the state.
 */
package unnamed;

/** ConnectionState 的监听器，接收每次状态改变的副本 */
public interface StatusListener {
	public void onStatus(SocketStatus status);
}
