/*
 * A thread whose whole body is the client's connectAndRead, so connecting and reading run off the
 * caller's thread.
 */
package unnamed;

/** 连接线程：建立socket连接并循环读取数据 */
final class SocketConnector extends Thread {
	private AbstractSocketClient client;

	SocketConnector(AbstractSocketClient client, byte unused) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.connectAndRead();
	}
}
