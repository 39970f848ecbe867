/*
 * A static watchdog that keeps ThreadMonitors in a shared Vector and checks them from
 * WatchDogThread. Each pass first alerts the listener when the connection count is not positive.
 * It then removes terminated threads, and removes timed-out or failed threads after reacting to
 * them. The listener is read and called under lock, and setListener is what starts or restarts the
 * checker thread.
 */
package unnamed;

import com.cmcc.aoe.logging.AoeLog;

import java.util.Vector;

public final class WatchDog 
{

	static Vector<ThreadMonitor> threads = new Vector<ThreadMonitor>();
	static Object lock = new Object();
	static WatchDogListener listener;
	
	private static WatchDogThread watchDogThread = null;
	
	public static ThreadMonitor registerThread(Thread thread, ThreadType threadType) {
		ThreadMonitor mon = null;
		
		synchronized (threads) {
			// The monitor's constructor installs the uncaught handler on the thread, so
			// registration must happen before the thread can fail.
			mon = new ThreadMonitor(thread, threadType);
			threads.add(mon);
		}
		
		return mon;
	}

	// one pass over the registered threads, run periodically by WatchDogThread
	static void checkThreads() {
		// This fires onThreadError on every pass while there are no connections, independently of
		// the thread checks below.
		if (AoeStateMachine.connectionState.getConnectionCount() <= 0) {
			synchronized (lock) {
				if (listener != null) {
					listener.onThreadError();
				}
			}
		}
		
		int size;
		int i;
		
		// The size is read once, so monitors registered during this pass are checked on the next
		// one.
		synchronized (threads) {
			size = threads.size();
			i = 0;
		}

		while (i < size) {
			ThreadMonitor mon = null;

			synchronized (threads) {
				mon = (ThreadMonitor) threads.get(i);
			}

			if (mon.thread.getState() == Thread.State.TERMINATED) {
				synchronized (threads) {
					// Decrementing here cancels the i++ at the end of the loop, so the element
					// that moved into this slot is checked next.
					threads.remove(i);
					i--;
				}
			} else if (mon.isTimedOut()) {
				try {
					AoeLog.d("AoeWatchDog", "Thread tick expire: "
							+ mon.threadType);
				} catch (Exception e) {
					// the listener is told below, whether or not the log line was written
				} finally {
					synchronized (threads) {
						threads.remove(i);
						i--;
					}
					synchronized (lock) {
						if (listener != null) {
							listener.onThreadError();
						}
					}
				}
			} else if (mon.uncaught != null) {
				try {
					if (mon.threadType == ThreadType.EAoiGwConnection) {
						AoeStateMachine.connectionState.setSocketStateWithError(
								SocketState.AOE_SOCK_DISCONNECTED,
								SocketError.AOE_SOCK_IO_EXCEPTION);
					} else if (mon.threadType == ThreadType.EAoiGwInfoGetter) {
						AoeStateMachine.connectionState.setSocketStateWithError(
								SocketState.AOE_SOCK_DISCONNECTED,
								SocketError.AOE_SOCK_IO_EXCEPTION);
					} else if (mon.threadType == ThreadType.EAoiGwPasskeyGetter) {
						AoeStateMachine.connectionState.setSocketStateWithError(
								SocketState.AOE_SOCK_DISCONNECTED,
								SocketError.AOE_SOCK_IO_EXCEPTION);
					} else if (mon.threadType == ThreadType.EAoeUpMsgSender) {
						synchronized (lock) {
							if (listener != null) {
								listener.onUpMsgSenderExpired();
							}
						}
					} else if (mon.threadType == ThreadType.EHeartBeater) {
						synchronized (lock) {
							if (listener != null) {
								listener.onHeartBeaterExpired();
							}
						}
					} else if (mon.threadType == ThreadType.EStatusMachineChecker) {
						// no action for this thread type
					} else if (mon.threadType == ThreadType.ETimeOutChecker) {
						// no action for this thread type
					}
				} catch (Exception e) {
					// An exception while reacting falls back to the general thread-error callback.
					synchronized (lock) {
						if (listener != null) {
							listener.onThreadError();
						}
					}
				} finally {
					synchronized (threads) {
						threads.remove(i);
						i--;
					}
				}
			}

			i++;
		}
	}

	/**
	 * Setting a listener also replaces the checker thread. cancel only clears a flag, so the old
	 * thread exits after its next one-second sleep. The daemon flag keeps the checker from holding
	 * the process open.
	 */
	public static void setListener(WatchDogListener listener) {
		synchronized (lock) {
			WatchDog.listener = listener;
			
			if (watchDogThread != null) {
				watchDogThread.cancel();
			}
			
			watchDogThread = new WatchDogThread();
			watchDogThread.setDaemon(true);
			watchDogThread.start();
		}
	}

}
