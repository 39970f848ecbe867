/*
 * Callbacks that WatchDog invokes under its lock when monitored threads fail or expire.
 */
package unnamed;

public interface WatchDogListener {

	void onThreadError();
	void onUpMsgSenderExpired();
	void onHeartBeaterExpired();

}
