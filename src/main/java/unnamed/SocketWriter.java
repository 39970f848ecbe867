/*
 * Runs one blocking socket write on its own thread so the caller can stop waiting after a timeout.
 * doWrite starts the thread, waits on the semaphore until run has begun, then joins for timeout
 * milliseconds. A writer that is still running raises TimeoutException, and an error caught in run
 * is rethrown. A Thread can start only once, so each write needs a new instance.
 */
package unnamed;

import com.cmcc.aoe.logging.AoeLog;

import java.net.Socket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;

final class SocketWriter extends Thread {

	public SocketWriter() {
	}

	private Exception error = null;
	private Socket socket;
	private byte[] data;
	private Semaphore semaphore = new Semaphore(0);

	public final void doWrite(Socket soc, byte[] d, int timeout) {
		socket = soc;
		data = d;
		start();
		AoeLog.verbose("SocketWorker", "SocketWriter doWrite start");
		boolean acqManyTime = true;
		while (acqManyTime) {
			try {
				if (semaphore != null) {
					semaphore.acquire();
				}
				semaphore = null;
				join(timeout);
				acqManyTime = false;
			} catch (Exception e) {
			}
		}

		if (isAlive()) {
			AoeLog.info("SocketWorker", "SocketWriter doWrite timeout");
			// sneakyThrow lets checked exceptions leave doWrite undeclared; on timeout the writer
			// thread is still blocked in its write.
			throw sneakyThrow(new TimeoutException());
		}
		synchronized (this) {
			if (error != null) {
				AoeLog.error("SocketWorker", "SocketWriter doWrite exception");
				throw sneakyThrow(error);
			}
		}
		AoeLog.info("SocketWorker", "SocketWriter dorite complete");
	}

	@Override
	public final void run() {
		try {
			semaphore.release();
			socket.getOutputStream().write(data);
		} catch (Exception e) {
			AoeLog.info("SocketWorker", "SocketWriter write Exception");
			synchronized (this) {
				error = e;
			}
		}
	}

	// 抛出受检异常而不在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
