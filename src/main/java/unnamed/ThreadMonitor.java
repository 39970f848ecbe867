/*
 * Watches one thread for the watchdog. It installs itself as the thread's uncaught-exception
 * handler to record the throwable, and reports a timeout once uptime since the last tick exceeds a
 * positive timeout.
 */
package unnamed;

import android.os.SystemClock;

public final class ThreadMonitor implements Thread.UncaughtExceptionHandler 
{

	public ThreadType threadType;
	public Thread thread;
	private long lastTickMillis;
	private long timeoutMillis;
	public Throwable uncaught = null;
	
	public ThreadMonitor(Thread thread, ThreadType threadType) {
		this.threadType = threadType;
		this.thread = thread;
		this.thread.setUncaughtExceptionHandler(this);
		// A timeout of -1 disables the check, so isTimedOut returns false until a positive timeout
		// is set.
		this.timeoutMillis = -1L;
		this.lastTickMillis = SystemClock.uptimeMillis();
	}
	
	public final boolean isTimedOut() {
		synchronized (this) {
			if (this.timeoutMillis > 0L) {
				long currMillis = SystemClock.uptimeMillis();
				
				// If uptime reads lower than the last tick, the tick is reset to 0 and this check
				// reports no timeout.
				if (currMillis < this.lastTickMillis) {
					this.lastTickMillis = 0L;
				} else if (currMillis - this.lastTickMillis > this.timeoutMillis) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		this.uncaught = e;
	}

}
