/*
 * Runs WatchDog.checkThreads about every ten seconds. It sleeps in one-second steps and rereads
 * the running flag after each, so cancel stops it within about a second. Exceptions from a check
 * are swallowed, and the loop continues.
 */
package unnamed;

final class WatchDogThread extends Thread 
{

	private boolean running = true;

	public final void cancel() {
		synchronized (this) {
			this.running = false;
		}
	}

	@Override
	public final void run() {
		boolean localRun;
		
		synchronized (this) {
			localRun = this.running;
		}
		
		while (localRun) {
			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignore) {
					;
				}

				synchronized (this) {
					localRun = this.running;
				}

				if (!localRun) {
					return;
				}
			}
			
			try {
				WatchDog.checkThreads();
			} catch (Exception e) {
				;
			}
		}
	}

}
