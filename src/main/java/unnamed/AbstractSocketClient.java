/*
 * Opens one TCP or SSL connection to host and port, then blocks in connectAndRead reading until
 * the stream ends or fails, and finally closes it. Subclasses supply the callbacks. prepare runs
 * before host, port and useSsl are read. onError receives -1 for a connect or SSL failure, -2 for
 * a bad address, -3 when not connected, -4 for a read failure and 0 at end of stream. send and
 * close share the socket under lock, so send needs the connected socket that connectAndRead sets
 * up.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.logging.AoeLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

/**
 * 
 * socket 客户端基类，负责建立连接、发送和接收数据
 * 
 */
public abstract class AbstractSocketClient {

	protected Context context;

	String host;
	int port;
	boolean useSsl;
	private Socket socket = null;
	private Object lock = new Object();
	SocketConnector connector = new SocketConnector(this, (byte) 0);

	/**
	 * Connects with a 30000 ms timeout; on failure the socket is reset to null, so a false result
	 * leaves no socket behind.
	 */
	private boolean connect() {
		boolean r = false;
		socket = new Socket();
		InetSocketAddress address = new InetSocketAddress(host, port);
		try {
			socket.connect(address, 30000);
			r = true;
		} catch (IOException e) {
			onError(-1, e.getMessage());
			socket = null;
		} catch (IllegalArgumentException e) {
			onError(-2, e.getMessage());
			socket = null;
		}
		return r;
	}

	protected abstract void onConnected();

	// 连接或读取出错
	public abstract void onError(int code, String msg);

	// 数据读取成功
	protected abstract void onData(byte[] data, int len);

	/**
	 * 数据发送
	 * 
	 * @param data
	 *            数据
	 * @param timeout
	 *            超时时间，小于等于0为不设超时
	 * @throws IOException
	 */
	public final void send(byte[] data, int timeout) throws IOException {
		synchronized (lock) {
			if (timeout <= 0)
				socket.getOutputStream().write(data);
			else {
				new SocketWriter().doWrite(socket, data, timeout);
			}
		}
	}

	protected abstract void prepare();

	/**
	 * 
	 * 关闭socket
	 * 
	 * @return 关闭过程中出现异常时返回false
	 */
	protected final boolean close() {
		boolean r = true;
		synchronized (lock) {
			if (socket != null) {
				try {
					if (socket.isConnected()) {
						// SSLSocket does not support shutdownInput or shutdownOutput, so it is
						// closed directly; a plain socket is half-closed first and then closed in
						// finally even if shutdown fails.
						if (socket instanceof SSLSocket) {
							socket.close();
						} else {
							try {
								socket.shutdownInput();
								socket.shutdownOutput();
							} catch (SocketException e1) {
							} finally {
								socket.close();
							}
						}
						socket = null;
					}
				} catch (IOException e) {
					r = false;
				}
			}
		}
		return r;
	}

	/**
	 * 
	 * 建立 socket 连接并循环读取数据
	 * 
	 */
	final synchronized void connectAndRead() {
		prepare();
		boolean connected = false;
		synchronized (lock) {
			if (useSsl) {
				/**
				 * 创建SSL socket 连接并握手
				 */
				socket = SystemUtil.createSslSocket(context, host, port);
				connected = socket != null;
				if (!connected) {
					onError(-1, "SSLUtil return null socket");
					return;
				}
			} else {
				if (!connect()) {
					return;
				}
			}
			if (!socket.isConnected()) {
				onError(-3, "Timed out");
				socket = null;
				return;
			}
		}

		onConnected();
		/**
		 * 接收数据
		 */
		try {
			InputStream in = socket.getInputStream();
			int read = 0;
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream; buf is reused on each pass, so onData must consume
			// its first len bytes before returning.
			while ((read = in.read(buf)) >= 0) {
				onData(buf, read);
			}
			onError(0, "EOF");
		} catch (IOException e) {
			AoeLog.info("SocketWorker", "do read is-->IOException");
			onError(-4, e.getMessage());
		} catch (Exception e) {
			AoeLog.info("SocketWorker", "do read is-->Exception");
			e.printStackTrace();
			onError(-4, e.getMessage());
		}
		synchronized (lock) {
			// close takes lock again, which works because Java monitors are reentrant.
			close();
			socket = null;
		}
	}
}
